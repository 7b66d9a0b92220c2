/*
 * Turns a field:value token into a Lucene PrefixFilter on the query instead of query text; an
 * optional leading + or - on the field is stripped and chooses the filter logic.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchQuery;
import com.welrerio.search.util.SearchTermConstants;
import com.welrerio.search.util.StringUtil;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.PrefixFilter;

public class PrefixFilterTransformer implements SearchTokenTransformer
{
	public static final PrefixFilterTransformer INSTANCE = new PrefixFilterTransformer();

	@Override
	public void transformToken(String tokenField, String tokenValue,
			SearchQuery searchQuery)
	{
		// Nothing is added when the field is empty, or further down when the value is empty after
		// trimGroupSymbol; e.g. -path with /a gives a prefix filter on path for /a with logic 2.
		if (StringUtil.isEmpty(tokenField))
			return;

		// a leading '-' selects filter logic 2, otherwise 1
		int filterLogic = 1;

		char c = tokenField.charAt(0);
		if (c == '+' || c == '-')
		{
			tokenField = tokenField.substring(1);
			if (c == '+') {
				filterLogic = 1 ;
			}
			else {
				filterLogic = 2;
			}
		}

		String tokenValueTrimmed = SearchTermConstants
				.trimGroupSymbol(tokenValue);
		if (StringUtil.isNotEmpty(tokenValueTrimmed))
		{
			searchQuery.addFilter(new PrefixFilter(new Term(tokenField,
					tokenValueTrimmed)), filterLogic);
		}
	}
}
