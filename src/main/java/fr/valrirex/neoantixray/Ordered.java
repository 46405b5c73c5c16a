/*
 * Helpers for insertion-ordered collections used as "oldest first" lists: touch moves a key to the
 * newest end, newest reads from that end, reverseView walks a list newest first without copying,
 * and evictFirst drops the oldest entry.
 */
package fr.valrirex.neoantixray;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Ordered {
    private Ordered() {
    }

    static <K, V> void touch(LinkedHashMap<K, V> map, K key, V value) {
        map.remove(key);
        map.put(key, value);
    }

    /** At most limit values from the end of values, the last one first. */
    static <T> List<T> newest(Collection<T> values, int limit) {
        List<T> copy = new ArrayList<>(values);
        Collections.reverse(copy);
        return copy.subList(0, Math.min(copy.size(), Math.max(0, limit)));
    }

    static <T> List<T> reverseView(List<T> list) {
        return new AbstractList<>() {
            @Override public T get(int index) { return list.get(list.size() - 1 - index); }
            @Override public int size() { return list.size(); }
        };
    }

    static void evictFirst(Map<?, ?> map) {
        Iterator<?> first = map.keySet().iterator();
        if (first.hasNext()) {
            first.next();
            first.remove();
        }
    }
}
