/*
 * Holds a list of Lucene internal document IDs and turns them into results only when asked,
 * reading stored documents through the SearchSearcher's Lucene searcher. get loads the full
 * document and wraps it in a LocalSearchResult, while getMime loads just the mime field through a
 * shared field selector. Removing by position or by SearchDocument edits only the ID list.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchDocument;
import com.welrerio.search.util.LazyloadException;
import com.welrerio.search.util.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldSelector;
import org.apache.lucene.document.SetBasedFieldSelector;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.search.ScoreDoc;

public class LocalSearchResultList extends SearchResultList<LocalSearchResult> {

	private List<Integer> mIds = null;
	private SearchSearcher mSearcher = null;
	
	/**
	 * Loads only the mime field eagerly and no lazy fields; shared by all instances.
	 */
	private static FieldSelector mFieldSelector = null;
	
	static{
		Set<String> fieldsToLoad = new HashSet<String>();
		fieldsToLoad.add("mime");
		Set<String> lazyFieldsToLoad = new HashSet<String>();
		mFieldSelector = new SetBasedFieldSelector(fieldsToLoad, lazyFieldsToLoad);
	}
	
	public LocalSearchResultList() {
		mIds = new ArrayList<Integer>();
	}

	public LocalSearchResultList(List<Integer> ids, SearchSearcher searchSearcher) 
	{
		this.mIds = ids;
		this.mSearcher = searchSearcher;
	}
	
	public LocalSearchResultList(ScoreDoc[] scoreDocs, SearchSearcher searchSearcher) {
		mIds = new ArrayList<Integer>(scoreDocs.length);
		for (ScoreDoc scoreDoc : scoreDocs) {
			mIds.add(scoreDoc.doc);
		}
		this.mSearcher = searchSearcher;
	}

    @Override
    public LocalSearchResult get(int index) {
    	try
		{
			// An index at or past the end returns null instead of throwing; read errors are logged
			// and also yield null.
			int size = mIds.size();
			if(size <= index)
				
			{
				return null;
			}
			int luceneInternalID = mIds.get(index);
			Document luceneDoc = mSearcher.getLuceneSearcher().doc(luceneInternalID);
			SearchDocument searchDoc = new SearchDocument(luceneDoc);
			// Keeps the internal ID on the document so that remove(Object) can find it later.
			searchDoc.setLuceneInternalID(luceneInternalID);
			
			return new LocalSearchResult(searchDoc);
		}
		catch (CorruptIndexException e)
		{
			LoggerFactory.logger.error(getClass(), e);
		}
		catch (IOException e)
		{
			LoggerFactory.logger.error(getClass(), e);
		}
		catch (IllegalStateException e)
		{
			LoggerFactory.logger.error(getClass(), e);
		}
		return null;
    }

    @Override
    public int size() {
        int size = 0;
        // Tolerates a null list passed to the two-argument constructor.
        size += (mIds == null) ? 0 : mIds.size();
        return size;
    }
    
	@Override
	public LocalSearchResult remove(int position)
	{
		// The result is loaded before the ID is dropped, because get needs the ID to still be in
		// the list.
		LocalSearchResult ret = get(position);
		mIds.remove(position);
		return ret;
	}
	
	@Override
	public boolean remove(Object obj)
	{
		if(obj instanceof SearchDocument)
		{
			SearchDocument doc = (SearchDocument)obj;
			// Boxing to Integer selects List.remove(Object) and removes by value; a plain int
			// would select remove(int) and remove by position.
			return mIds.remove(new Integer(doc.getLuceneInternalID()));
		}
		else
		{
			return false;
		}

	}
	
	@Override
	public String getMime(int position) 
	{
        // Unlike get, read failures surface as LazyloadException; a position past the end, or a
        // document without a mime field, gives null.
        try {
            String mime = null;
            if (position < mIds.size()) {
                int luceneInternalID = mIds.get(position);

                //只取mime信息
                Document luceneDoc = mSearcher.getLuceneSearcher().doc(luceneInternalID, mFieldSelector);
                Field mimeField = luceneDoc.getField("mime");
                mime = mimeField == null ? null : mimeField.stringValue();
            }
            return mime;
        } catch (final CorruptIndexException e) {
           throw new LazyloadException(e);
        } catch (final IOException e) {
            throw new LazyloadException(e);
        } catch (final IllegalStateException e) {
            throw new LazyloadException(e);
        }
    }
}
