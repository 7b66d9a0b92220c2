/*
 * Holds SearcherInfo objects keyed by index directory path in an unsynchronized HashMap, so
 * threads sharing one instance need their own locking. Adding a key again replaces its entry, and
 * iterator exposes the map's live entry set.
 */
package com.welrerio.search.core;

import com.welrerio.search.adapt.SearcherInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SearcherInfoCache {
    private final Map<String, SearcherInfo> _map = new HashMap<String, SearcherInfo>();

    public void add(String indexDir, SearcherInfo searcherInfo) {
        _map.put(indexDir, searcherInfo);
    }

    public SearcherInfo get(String indexDir) {
        return _map.get(indexDir);
    }

    public SearcherInfo remove(String indexDir) {
        return _map.remove(indexDir);
    }

    public void clear() {
        _map.clear();
    }

    public Iterator<Map.Entry<String, SearcherInfo>> iterator() {
        return _map.entrySet().iterator();
    }
}
