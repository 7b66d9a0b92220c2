/*
 * Acts as the content-provider back end for the search index: insert, update and delete turn the
 * caller's values into index operations, and query turns a URI into a search cursor. Every write
 * first gets the shared indexer through getSearchIndexer, which fetches it once and caches it in a
 * field for the calls that follow. Each write is committed right away. Index failures are logged,
 * and the caller gets the same fixed return value whether the write worked or not. While query
 * builds a cursor, it pauses the background index thread if one exists.
 */
package com.welrerio.search.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchIDTerm;
import com.welrerio.search.adapt.SearchIndexer;
import com.welrerio.search.adapt.SearcherCursor;
import com.welrerio.search.adapt.index.SearchIndexException;
import com.welrerio.search.adapt.index.SearchIndexerManager;
import com.welrerio.search.core.LocalSearchResultList;
import com.welrerio.search.core.SearchGlobalSession;
import com.welrerio.search.core.SearcherWrapper;
import com.welrerio.search.core.extractors.SearchIndexThread;

public class SearchIndexContentProviderImpl {
	private String URI="content://filemanager_search";
	
	private String URI_SUGGEST="content://filemanager_search/suggest/";
	private SearchIndexer _searchIndexer;
	private SearcherWrapper _searcherWrapper;
	private LocalSearchResultList _result=null;
	
    public boolean onCreate() {
        return true;
    }
    /**
     * On the first call it blocks until the global session finishes starting up, then fetches the
     * indexer for the fixed index path. Later calls return the cached instance without waiting
     * again.
     */
    private SearchIndexer getSearchIndexer() throws SearchIndexException{
    	if(_searchIndexer == null) {
			SearchGlobalSession.waitInitCompleted();
			_searchIndexer = SearchIndexerManager.INSTANCE.getSearchIndexer("/data/data/com.welrerio.filemanager/ram/index"); 
    	}
    	return _searchIndexer;
    }
    
    public Uri insert(Uri uri, ContentValues values) {
    	
    	// The document is built before the try, so a failure in reading the values is not caught
    	// by the index error handler below.
    	SearchDocument searchDocument = buildSearchDocument(values);
    	
		try{
			SearchIndexer si = getSearchIndexer();
			si.insert(searchDocument);
			si.commit();
		} catch (SearchIndexException e) {
			LoggerFactory.logger.error(getClass(),e);
		}
        // Returns null even when the insert and commit succeed, so callers cannot use the result
        // to tell whether the write worked.
        return null;
    }
    
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
    	// The selection arguments are not read here; the indexer works out which entry to update
    	// from the built document alone.
    	SearchDocument searchDocument = buildSearchDocument(values);
		try{
			SearchIndexer si = getSearchIndexer();
			si.update(searchDocument);
			si.commit();
		} catch (SearchIndexException e) {
			LoggerFactory.logger.error(getClass(),e);
		}
        return 0;
    }
    /**
     * The parameter named resourceID is the selection string, and it is used directly as the id
     * term for the delete; whereArgs is not read.
     */
    public int delete(Uri uri, String resourceID, String[] whereArgs) {
        
        SearchIDTerm sst = new SearchIDTerm(resourceID);
        try {
			SearchIndexer si = getSearchIndexer();
			si.delete(sst, null);
			si.commit();
		} catch (SearchIndexException e) {
			LoggerFactory.logger.error(getClass(),e);
		}
        return 0;
    }
    /**
     * Copies five keys from the values into a new document: content, mime, resource_id, launch_uri
     * and title. A missing key leaves that property null.
     */
    private SearchDocument buildSearchDocument(ContentValues values)
    {
    	SearchDocument searchDocument = new SearchDocument();
		searchDocument.setContent(values.getAsString("content"));
		searchDocument.setMime(values.getAsString("mime"));
		searchDocument.setResourceID(values.getAsString("resource_id"));
		searchDocument.setLaunchURI(values.getAsString("launch_uri"));
		searchDocument.setTitle(values.getAsString("title"));
		return searchDocument;
    }
    public Cursor query(Uri uri, String[] unusedProjection,
            String query, String[] unusedSelectionArgs, String unusedSortOrder)
            throws SearchException {
    	String queryString;
    	SearchIndexThread pt = SearchIndexThread.getExistInstance();
        try {
        	
        	queryString = uri.getLastPathSegment();
        	if(pt != null) {
        		// Pausing happens before the empty check below, so the finally block must resume
        		// the thread on every path, including the early null return.
        		pt.pause();
        	}
			if (queryString == null || queryString.length() <= 0) {
				return null;
			}
			SearcherCursor sc;
			// Suggest URIs build the cursor with an extra argument of 50; any other URI uses the
			// one-argument constructor.
			if(uri.toString().startsWith(URI_SUGGEST)){
				sc = new SearcherCursor(queryString,50);
			}else{
				sc = new SearcherCursor(queryString);
			}
			return sc;

        } finally {
        	if(pt != null) {
        		// Runs after the cursor is built and before the caller receives it, so the index
        		// thread is already running again while the cursor is being read.
        		pt.wakeup();
        	}
        }
    }

}
