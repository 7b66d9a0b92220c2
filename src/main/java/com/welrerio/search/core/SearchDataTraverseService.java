/*
 * Walks a SearchData tree for a SearchDataTraverser. It calls onStart once with the root, then
 * onField for every field, depth first with each node's fields before its children, then onEnd
 * once with the root. Field order within a node follows HashMap iteration and is unspecified;
 * children are visited in insertion order.
 */
package com.welrerio.search.core;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchDataTraverseService {
    public static void traverseSearchData(SearchData searchData, SearchDataTraverser traverser) {
        traverser.onStart(searchData);
        traverseSearchDataInternal(searchData, traverser);
        traverser.onEnd(searchData);
    }

    private static void traverseSearchDataInternal(SearchData searchData, SearchDataTraverser traverser) {
        Map<String, SearchDataFieldItem> values = searchData.values();

        Set<Map.Entry<String, SearchDataFieldItem>> entrySet = values.entrySet();
        Iterator<Map.Entry<String, SearchDataFieldItem>> iterator = entrySet.iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, SearchDataFieldItem> entry = iterator.next();
            String fieldName = entry.getKey();
            SearchDataFieldItem fieldItem = entry.getValue();

            traverser.onField(searchData, fieldName, fieldItem);
        }

        List<SearchData> children = searchData.children();

        if (children != null) {
            for (SearchData child : children) {
                // Recursing through the internal method keeps onStart and onEnd from firing for
                // each child.
                traverseSearchDataInternal(child, traverser);
            }
        }
    }
}
