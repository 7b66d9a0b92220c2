/*
 * Callbacks for a tree walk: one start, one call per field across the tree, then one end.
 */
package com.welrerio.search.core;

public interface SearchDataTraverser {
    public void onStart(SearchData searchData);

    public void onField(SearchData searchData, String fieldName, SearchDataFieldItem item);

    public void onEnd(SearchData searchData);

}
