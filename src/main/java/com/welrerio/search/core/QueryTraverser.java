package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchQueryException;

public interface QueryTraverser {

	/**
	 * Called for each non-empty, trimmed term of the query string.
	 * @param fieldName field name in query string, empty("") if an unfielded term.
	 * @param text field text
	 */
	void onField(String fieldName, String text) throws SearchException;

	/**
	 * Finalize the traverser after all terms have been passed.
	 */
	void finalizeTravel() throws SearchQueryException;
}
