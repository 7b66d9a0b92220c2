/*
 * Hands out indexers shared per index directory and lets callers release them or close them
 * outright.
 */
package com.welrerio.search.adapt.index;

import com.welrerio.search.adapt.SearchIndexer;

public interface ISearchIndexerManager {
    public SearchIndexer getSearchIndexer(String indexDir)
            throws SearchIndexException;
    public void release(String indexDir);
    public void close(String indexDir);
}
