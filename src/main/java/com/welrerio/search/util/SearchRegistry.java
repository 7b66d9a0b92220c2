/*
 * A thin wrapper around a HashMap that keys values for lookup. It refuses null values and
 * otherwise behaves like the map it wraps.
 */
package com.welrerio.search.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SearchRegistry<K, V> {
    private HashMap<K, V> _registry = new HashMap<K, V>();
    
    public boolean isEmpty() {
        return _registry.isEmpty();
    }
    
    public Set<Map.Entry<K, V>> entrySet() {
        // Returns the map's live entry view, so removing an entry through it changes the registry.
        // Iteration order is not defined.
        return _registry.entrySet();
    }
    
    public V register(K key, V value) {
        // A null value is ignored, and the map is left as it was. Otherwise this returns the value
        // the key had before, or null if it had none.
        return value == null ? null : _registry.put(key, value);
    }
    
    public V get(Object key) {
        return _registry.get(key);
    }
}
