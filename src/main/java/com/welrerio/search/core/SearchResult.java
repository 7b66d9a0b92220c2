/*
 * One search hit, exposing the mime type that SearchResultList groups by and an isGoogleItem flag.
 */
package com.welrerio.search.core;

public interface SearchResult {
    boolean isGoogleItem();

    String getMime();
}
