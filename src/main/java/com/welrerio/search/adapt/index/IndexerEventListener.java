/*
 * Callbacks that a SearchIndexerImpl fires after each successful insert, update or delete and when
 * it closes. Exceptions they throw are logged there and never reach the writer's caller.
 */
package com.welrerio.search.adapt.index;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.adapt.SearchIDTerm;
import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.util.BaseSearchException;

public interface IndexerEventListener {
    public void onInserted(SearchIndexer index, SearchDocument doc) throws BaseSearchException;
    public void onUpdated(SearchIndexer index, SearchDocument doc) throws BaseSearchException;
    public void onDeleted(SearchIndexer index, SearchIDTerm idTerm, String mime) throws BaseSearchException;
    public void onFinished(SearchIndexer index);
}
