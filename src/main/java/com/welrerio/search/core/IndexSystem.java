/*
 * Holds one static SearcherInfoCache, created when the class first loads.
 */
package com.welrerio.search.core;

public class IndexSystem {
    public static final SearcherInfoCache SEARCHER_CACHE = new SearcherInfoCache();
}
