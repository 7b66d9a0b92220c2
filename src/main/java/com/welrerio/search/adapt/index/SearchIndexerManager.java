/*
 * Keeps one shared SearchIndexerImpl per index directory with a reference count. getSearchIndexer
 * creates the indexer on first request and counts each call. release lowers the count and closes
 * the indexer at zero, while close shuts it at once and drops it. For example, two gets give a
 * count of 2, and the second release closes the writer.
 */
package com.welrerio.search.adapt.index;

import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.util.LoggerFactory;

import java.util.Hashtable;

/**
 * Manager for searching index.
 * 
 */
public class SearchIndexerManager implements ISearchIndexerManager {
    public static final SearchIndexerManager INSTANCE = new SearchIndexerManager();
    
    private Hashtable<String, SearchIndexerImpl> _indexTable = new Hashtable<String, SearchIndexerImpl>();

    @Override
    public synchronized SearchIndexer getSearchIndexer(String indexDir)
            throws SearchIndexException {
        SearchIndexerImpl index = _indexTable.get(indexDir);
        if (index == null) {
            // If construction throws, nothing is cached and no count changes, so a later call
            // tries again.
            index = newSearchIndexer(indexDir);
            _indexTable.put(indexDir, index);
        }
        index.addRef();
        return index;
    }
    
    /**
     * The only creation point; a subclass can override it to supply a different indexer.
     */
    protected SearchIndexerImpl newSearchIndexer(String indexDir) throws SearchIndexException {
        return new SearchIndexerImpl(indexDir);
    }

    @Override
    public synchronized void release(String indexDir) {
        SearchIndexerImpl indexer = _indexTable.get(indexDir);
        if (indexer == null) {
        	LoggerFactory.logger.error(SearchIndexerManager.class,
        			indexDir + " doesn't exist in cache");
        }else{
        	indexer.decreaseRef();
        	if(indexer.getRef() <= 0)
        		close(indexDir);
        }
    }

    /**
     * Close the index and remove it from cache.
     * 
     * @param indexDir
     */
    @Override
    public synchronized void close(String indexDir) {
        // When called directly it closes the writer whatever its reference count.
        SearchIndexerImpl indexer = _indexTable.get(indexDir);
        if (indexer == null) {
        	LoggerFactory.logger.error(SearchIndexerManager.class,
        			indexDir + " doesn't exist in cache");
        }else{
        	try{
    			indexer.close();
    		} catch (SearchIndexException e){
    			LoggerFactory.logger.error(SearchIndexerManager.class, e);
    		} finally{
    			// The entry is removed even when closing fails, so the next getSearchIndexer
    			// builds a fresh writer.
    			_indexTable.remove(indexDir);
    		}
        }
    }
}
