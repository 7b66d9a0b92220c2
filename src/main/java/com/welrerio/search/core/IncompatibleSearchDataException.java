/*
 * BaseSearchException subclass that either wraps a ClassNotFoundException or carries a message.
 */
package com.welrerio.search.core;

import com.welrerio.search.util.BaseSearchException;

public class IncompatibleSearchDataException extends BaseSearchException {

    public IncompatibleSearchDataException(ClassNotFoundException e) {
        super(e);
    }

    public IncompatibleSearchDataException(String msg) {
        super(msg);
    }
}
