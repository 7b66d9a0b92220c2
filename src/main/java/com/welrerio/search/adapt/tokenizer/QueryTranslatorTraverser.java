/*
 * Translates each field:value pair from a query traversal into the SearchQuery held in result.
 * Fields are looked up in a table that is filled from _fieldTransformerPairs at construction and
 * can be changed through the setters; unknown fields use the wildcard transformer. Each onField
 * call lets the chosen transformer append text or filters, then records whether a type clause was
 * seen. finalizeTravel rejects a query whose text is blank.
 */
package com.welrerio.search.adapt.tokenizer;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchQuery;
import com.welrerio.search.adapt.SearchQueryException;
import com.welrerio.search.core.QueryTraverser;
import com.welrerio.search.util.Pair;
import com.welrerio.search.util.SearchAssert;
import com.welrerio.search.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class QueryTranslatorTraverser implements QueryTraverser
{
	/**
	 * Built-in field routing; the constructor copies it into _tokenTransformerMap, so a later
	 * setTokenTransformer for the same field replaces the entry for that instance only.
	 */
	private static Pair<String, SearchTokenTransformer>[] _fieldTransformerPairs = new Pair[] { new Pair<String, SearchTokenTransformer>(
			"user_id", IntactTokenTransformer.INSTANCE),
			new Pair<String, SearchTokenTransformer>("type",
					IntactTokenTransformer.INSTANCE),
			new Pair<String, SearchTokenTransformer>("sortby",
					SortbyTokenTransformer.INSTANCE),
			new Pair<String, SearchTokenTransformer>("size",
					SizeTokenTransformer.INSTANCE),
			new Pair<String, SearchTokenTransformer>("time",
					DateTokenTransformer.INSTANCE),
			new Pair<String, SearchTokenTransformer>("path",
					PrefixFilterTransformer.INSTANCE),
			new Pair<String, SearchTokenTransformer>("duration",
					DurationTokenTransformer.INSTANCE), new Pair<String,
					SearchTokenTransformer>("location",
					IntactTokenTransformer.INSTANCE) };

	public SearchQuery result = new SearchQuery();
	private Map<String, SearchTokenTransformer> _tokenTransformerMap = new HashMap<String, SearchTokenTransformer>();

	private SearchTokenTransformer _defaultTransformer = WildcardTokenTransformer.INSTANCE;

	public QueryTranslatorTraverser()
	{
		for (Pair<String, SearchTokenTransformer> fieldTransformer : _fieldTransformerPairs)
		{
			setTokenTransformer(fieldTransformer.key, fieldTransformer.value);
		}
	}
	
	public void setTokenTransformer(String field,
			SearchTokenTransformer tokenTransformer)
	{
		SearchAssert.assertNotNull(tokenTransformer);
		_tokenTransformerMap.put(field, tokenTransformer);
	}

	public void setDefaultTokenTransformer(
			SearchTokenTransformer tokenTransformer)
	{
		SearchAssert.assertNotNull(tokenTransformer);
		_defaultTransformer = tokenTransformer;
	}

	private SearchTokenTransformer getTokenTransformer(String field)
	{
		// A leading + or - is ignored for lookup only, e.g. +size selects SizeTokenTransformer;
		// the transformer still receives the field with its sign.
		if (field.length() > 0 && ( field.charAt(0) == '+' || field.charAt(0) == '-')) 
		{
			field = field.substring(1);
		}
		
		return _tokenTransformerMap.containsKey(field) ?
				_tokenTransformerMap.get(field) : _defaultTransformer;
	}
	
	private void judgeTypeField(String fieldName) {
	    String cleanFieldName;
        if (fieldName.length() > 0 && ( fieldName.charAt(0) == '+' || fieldName.charAt(0) == '-')) 
        {
            cleanFieldName = fieldName.substring(1);
        }
	    else {
	        cleanFieldName = fieldName;
	    }
        // Marks the query once any type field, signed or not, is traversed.
        if ( cleanFieldName.equals("type") )
        {
            result.setHasTypeClause(true);
        }
	}

	@Override
	public void onField(String fieldName, String tokenValue)
			throws SearchException
	{
		getTokenTransformer(fieldName).transformToken(fieldName, tokenValue,
				result);
		judgeTypeField(fieldName);
	}

	@Override
	public void finalizeTravel() throws SearchQueryException
	{
		// Path terms add filters but no text, so a query made only of them also ends here.
		if (StringUtil.isEmpty(result.queryString().trim()))
		{
			throw new SearchQueryException("no keywords!");
		}
	}
}
