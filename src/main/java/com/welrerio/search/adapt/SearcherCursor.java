/*
 * A Lucene search-result cursor that exposes no columns. Callers read each hit's stored fields
 * through respond(). Construction runs the query through a SearcherWrapper taken from
 * SearchSearcherFactory. The one-argument form also pulls highlight keywords out of the query
 * text. close, finalize and a failed constructor all go through releaseSearcher, which nulls the
 * wrapper, so repeated calls release it once.
 */
package com.welrerio.search.adapt;

import android.database.AbstractWindowedCursor;
import android.os.Bundle;

import com.welrerio.search.core.LocalSearchResultList;
import com.welrerio.search.core.QueryProcesser;
import com.welrerio.search.core.SearchSearcherFactory;
import com.welrerio.search.core.SearcherWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;

public class SearcherCursor extends AbstractWindowedCursor {
	private LocalSearchResultList _result = null;
	private List<String> _keywords;
	private SearcherWrapper _searcherWrapper = SearchSearcherFactory.getSearcherWrapper();

	public SearcherCursor(String queryString) throws SearchException {
		try {
			_result = _searcherWrapper.search(queryString);
			createKeyword(queryString);
		} catch (SearchException e) {
			// A held searcher keeps SearcherFactory from reopening the index, so a failed search
			// gives its reference back.
			releaseSearcher();
			throw e;
		}
	}

	/**
	 * This form skips createKeyword, so _keywords stays null and respond puts a null keyword list
	 * at position 0.
	 */
	public SearcherCursor(String queryString, int number) throws SearchException {
		try {
			_result = _searcherWrapper.search(queryString, number);
		} catch (SearchException e) {
			releaseSearcher();
			throw e;
		}
	}

	private void createKeyword(String queryString) throws SearchException {
		int index = queryString.lastIndexOf(":");
		// With no colon, lastIndexOf gives -1, which the increment turns into 0. The method then
		// returns with _keywords unset. A trailing colon leaves index equal to the length, which
		// also returns.
		if (++index > 0 && index < queryString.length()) {
			char firstChar = queryString.charAt(index);
			for (; index < queryString.length(); ++index) {
				char currentChar = queryString.charAt(index);
				// A plain token ends at its first space. A token opening with '(' runs to its
				// first ')' and keeps any spaces inside.
				if ((Character.isSpaceChar(currentChar) && firstChar != '(') || (currentChar == ')' && firstChar == '('))
					break;
			}
			// Skips the terminating character. For example, "name:foo bar baz" has its colon at 4,
			// the scan stops at the space at 8, index becomes 9, and keywords come from "bar baz".
			if (++index < queryString.length()) {

				String tmpStr = queryString.substring(index);
				_keywords = QueryProcesser.extractKeywords(tmpStr);
			}
		}
	}

	@Override
	public int getCount() {
		return _result == null ? 0 : _result.size();
	}

	@Override
	public Bundle respond(Bundle extras) {
		int pos;
		Document doc;
		try {
			// The bundle's "position" string overrides the cursor's current position. A bad
			// number, a missing hit or a null document all return null.
			String posStr = extras.getString("position");
			if (posStr != null)
				pos = Integer.valueOf(posStr);
			else
				pos = getPosition();
			doc = _result.get(pos).getDocument().getDocument();
			if (doc == null)
				return null;
		} catch (Exception e) {
			return null;
		}
		// Only the first hit carries the keyword list, so it is sent once per result set.
		if (pos == 0)
			extras.putStringArrayList("keywords", (ArrayList<String>) _keywords);
		// Each stored field is copied under its own name. Lucene's getField returns the first
		// field with that name, so repeated names all carry the first value.
		for (Iterator<Fieldable> iter = doc.getFields().iterator(); iter.hasNext();) {
			String name = iter.next().name();
			extras.putString(name, doc.getField(name).stringValue());
		}
		return extras;
	}

	@Override
	public String[] getColumnNames() {
		// With no columns, row data is reachable only through respond().
		return new String[0];
	}

	/**
	 * inherit by android.database.AbstractCursor
	 */
	@Override
	public void close() {
		releaseSearcher();
		super.close();
	}

	@Override
	protected void finalize() {
		releaseSearcher();
		super.finalize();
	}

	private void releaseSearcher() {
		if (_searcherWrapper != null) {
			_searcherWrapper.release();
			_searcherWrapper = null;
		}
	}
}
