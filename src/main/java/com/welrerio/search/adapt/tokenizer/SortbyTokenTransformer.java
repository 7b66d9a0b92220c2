/*
 * Sets the query's sort from a sortby value: a trailing ! reverses it, name sorts on nameForSort
 * as strings, size and time sort lowercased as longs, and any other name sorts as a string field.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchQuery;

import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

public class SortbyTokenTransformer implements SearchTokenTransformer
{
	public static final SortbyTokenTransformer INSTANCE = new SortbyTokenTransformer();

	@Override
	public void transformToken(String tokenField, String tokenValue,
			SearchQuery searchQuery)
	{		
	    boolean reverse = false;
		// An empty value makes charAt(-1) throw StringIndexOutOfBoundsException; e.g. Time! gives
		// a reversed LONG sort on time.
		if (tokenValue.charAt(tokenValue.length() - 1) == '!')
		{
		    tokenValue = tokenValue.substring(0, tokenValue.length() - 1);
			reverse = true;
		}

		int sortFieldType = SortField.STRING;
		if (tokenValue.equalsIgnoreCase("name")) {
			tokenValue = "nameForSort";
		}
		// time is store as numberic
		else if ((tokenValue.equalsIgnoreCase("size"))
				|| (tokenValue.equalsIgnoreCase("time"))) {
			tokenValue = tokenValue.toLowerCase();
			sortFieldType = SortField.LONG;
		}

		searchQuery.setSort(new Sort(new SortField(tokenValue, sortFieldType,
		        reverse)));
        
	}
}
