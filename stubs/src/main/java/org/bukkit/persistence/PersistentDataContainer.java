// Stand-in for the Paper server API's PersistentDataContainer: typed values under NamespacedKeys, kept in memory.
package org.bukkit.persistence;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new ConcurrentHashMap<>();

    private static Object copy(Object value) {
        // Stored values behave as if serialized: arrays are copied in and out.
        return value instanceof byte[] bytes ? bytes.clone() : value;
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (!type.getComplexType().isInstance(value)) throw new IllegalArgumentException("Value does not match " + type.getComplexType().getSimpleName());
        values.put(key, copy(value));
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A stored value of another type gives null here; Paper throws IllegalArgumentException on
        // a type mismatch.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(copy(value)) : null;
    }

    public <P, C> C getOrDefault(NamespacedKey key, PersistentDataType<P, C> type, C fallback) {
        C value = get(key, type);
        return value == null ? fallback : value;
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Set<NamespacedKey> getKeys() {
        return Set.copyOf(values.keySet());
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }
}
