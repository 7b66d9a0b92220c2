/*
 * Collects the parts of a search: a Lucene query string built by appending pieces, optional
 * filters that each carry an integer logic code, a sort, and a flag saying whether a type clause
 * was added.
 */
package com.welrerio.search.adapt;

import java.util.ArrayList;

import org.apache.lucene.search.Filter;
import org.apache.lucene.search.Sort;

/**
 * 搜索查询，封装搜索时输入的查询条件、过滤器，以及排序
 * 
 */
public class SearchQuery {
	private Sort _sort = null;
	private ArrayList<Filter> _filterList = null;
	private ArrayList<Integer> _filterLogicList = null;

	private StringBuilder _luceneBuilder = new StringBuilder();
	private boolean _hasTypeClause = false;

	/**
	 * 设置查询结果的排序方式
	 * 
	 * @param sort
	 */
	public void setSort(Sort sort) {
		_sort = sort;
	}

	public Sort getSort() {
		return _sort;
	}

	/**
	 * 设置查询结果过滤器
	 * 
	 * @param filter
	 */
	public void addFilter(Filter filter, int logic) {
        if(filter == null)
        {
            return;
        }

		// Both lists are created together on the first non-null filter, so they stay the same
		// length and entry i of one pairs with entry i of the other.
		if (_filterList == null) {
			_filterList = new ArrayList<Filter>();
			_filterLogicList = new ArrayList<Integer>();
		}

		_filterList.add(filter);
		_filterLogicList.add(logic);
	}

	/**
	 * 获得一个过滤器对象
	 * 
	 * 当有多个过滤器时，返回第一个
	 * 
	 * @return 一个过滤器对象，没有过滤器时返回null
	 */
	public Filter getFilter() {
		if (_filterList != null && _filterList.size() > 0)
			return _filterList.get(0);
		return null;
	}

	public String queryString() {
		return _luceneBuilder.toString();
	}

	public <T> SearchQuery appendQuery(T q) {
        if(q != null)
        {
		    // Appends the value's string form, e.g. appendQuery("title:").appendQuery("abc")
		    // yields title:abc; a null value is skipped.
		    _luceneBuilder.append(q);
        }
		
		return this;
	}

	public void setHasTypeClause(boolean has) {
		_hasTypeClause = has;
	}

	public boolean hasTypeClause() {
		return _hasTypeClause;
	}

}
