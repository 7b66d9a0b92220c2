/*
 * Wraps a SearchDocument as a search result, taking the MIME type from it and always reporting the
 * item as not a Google item.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchDocument;

public class LocalSearchResult implements SearchResult {
    private SearchDocument _doc = null;

    public LocalSearchResult(SearchDocument doc) {
        _doc = doc;
    }

    public SearchDocument getDocument() {
        return _doc;
    }


    public String getMime() {
        return _doc.getMime();
    }

    public boolean isGoogleItem() {
        return false;
    }
}
