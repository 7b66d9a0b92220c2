package com.welrerio.search.util;

/**
 * An immutable key and value, used for the static tables of the search module.
 */
public class Pair<K, V> {
    /**
     * The fields cannot be reassigned, but the objects they point to can still change.
     */
    public final K key;

    public final V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }
}
