// Stand-in for the game's Registry: values by identifier and identifiers by value.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class Registry<T> {
    private final Map<Identifier, T> byId = new HashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();

    public synchronized T register(Identifier id, T value) {
        byId.put(id, value);
        keys.put(value, id);
        return value;
    }

    public synchronized Identifier getKey(T value) {
        return keys.get(value);
    }

    /**
     * Unknown ids give null, whereas the game's defaulted block registry gives air.
     */
    public synchronized T getValue(Identifier id) {
        return byId.get(id);
    }
}
