/*
 * BaseSearchException subclass built only from a message.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.BaseSearchException;

public class IncompatibleVersionException extends BaseSearchException {

    public IncompatibleVersionException(String msg) {
        super(msg);
    }

}
