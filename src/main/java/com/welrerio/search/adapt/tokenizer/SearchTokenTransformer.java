/*
 * Contract for turning one field and its value into query text or filters on a SearchQuery.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchQuery;

public interface SearchTokenTransformer
{
	void transformToken(String tokenField, String tokenValue,
			SearchQuery searchQuery) throws SearchException;
}
