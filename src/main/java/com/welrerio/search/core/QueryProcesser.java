/*
 * Runs a query string through QueryTraverserService with either a translating or a
 * keyword-collecting traverser and returns what that traverser gathered.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearchException;
import com.welrerio.search.adapt.SearchQuery;
import com.welrerio.search.adapt.tokenizer.KeywordTraverser;
import com.welrerio.search.adapt.tokenizer.QueryTranslatorTraverser;

import java.util.HashMap;
import java.util.List;

public class QueryProcesser {

	/*
	 * user query processer
	 */
	public static SearchQuery parseQuery(String query) throws SearchException 
	{
		QueryTranslatorTraverser queryTranslatorTraverser = new QueryTranslatorTraverser();
		QueryTraverserService.traverse(query, queryTranslatorTraverser);
		
		// The traverser's result is read only after traverse has finalized it.
		return queryTranslatorTraverser.result;
	}
	
	public static List<String> extractKeywords(String query) throws SearchException 
	{
		KeywordTraverser keywordTraverser = new KeywordTraverser();
		QueryTraverserService.traverse(query, keywordTraverser);
		
		return keywordTraverser.result;
	}

	/**
	 * Flattens the parsed query into a raw map with keys sort, filter and queryString; a null
	 * parse result gives an empty map.
	 */
	public static HashMap parseQueryForUi(String query) throws SearchException {
		SearchQuery result = QueryProcesser.parseQuery(query);
		HashMap map = new HashMap();
		if (result!=null) {
			map.put("sort", result.getSort());
			map.put("filter", result.getFilter());
			map.put("queryString", result.queryString());
		}
		return map;
	}
}
