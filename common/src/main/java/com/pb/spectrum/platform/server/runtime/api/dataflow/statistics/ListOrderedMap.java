package com.pb.spectrum.platform.server.runtime.api.dataflow.statistics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable map that keeps its values in insertion order, safe for concurrent adds.
 */
public class ListOrderedMap<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<K, V> map = new LinkedHashMap<K, V>();

    /**
     * Adds the value unless the key is present; returns the value already held, or null.
     */
    public synchronized V putIfAbsent(K key, V value) {
        V existing = map.get(key);
        if (existing == null) {
            map.put(key, value);
        }
        return existing;
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    /**
     * A snapshot of the values in insertion order.
     */
    public Collection<V> values() {
        return orderedValues();
    }

    public synchronized List<V> orderedValues() {
        return new ArrayList<V>(map.values());
    }

    @Override
    public synchronized String toString() {
        return map.toString();
    }
}
