/*
 * Extraction-specific BaseSearchException; both constructors pass straight through to the matching
 * superclass constructor.
 */
package com.welrerio.search.core.extractors;

import com.welrerio.search.util.BaseSearchException;

public class SearchExtractException extends BaseSearchException {
    public SearchExtractException() {
        super();
    }

    public SearchExtractException(String detailMessage) {
        super(detailMessage);
    }
}
