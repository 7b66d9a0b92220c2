/*
 * Collects the values of fields whose effective types, which include node and ancestor type
 * attributes, contain the given type. result keeps visit order and may hold duplicate values.
 */
package com.welrerio.search.core;

import java.util.LinkedList;
import java.util.List;

public class SearchDataTypeTraverser implements SearchDataTraverser {

    public List<String> result = new LinkedList<String>();

    private String _type;

    public SearchDataTypeTraverser(String type) {
        _type = type;
    }

    @Override
    public void onField(SearchData searchData, String fieldName, SearchDataFieldItem item) {
        String fieldValue = item.fieldValue;
        if (searchData.containType(fieldName, _type)) {
            result.add(fieldValue);
        }
    }

    @Override
    public void onStart(SearchData searchData) {

    }

    @Override
    public void onEnd(SearchData searchData) {

    }
}
