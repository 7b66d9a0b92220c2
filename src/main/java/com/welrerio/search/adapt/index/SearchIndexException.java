/*
 * Wraps a lower-level cause so index operations report failures as one exception type.
 */
package com.welrerio.search.adapt.index;

import com.welrerio.search.util.BaseSearchException;

public class SearchIndexException extends BaseSearchException {

    public SearchIndexException(Throwable e) {
        super(e);
    }

}
