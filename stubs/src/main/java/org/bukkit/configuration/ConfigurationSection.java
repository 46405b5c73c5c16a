// Stand-in for the Paper server API's ConfigurationSection: nested values under dotted paths, kept in order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class here, where Bukkit has an interface that MemorySection implements; defaults always hang
 * on the root, and paths always split on dots.
 */
public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection parent;
    private final String name;
    private ConfigurationSection defaults;

    /** A root section (a whole configuration). */
    protected ConfigurationSection() {
        this(null, "");
    }

    private ConfigurationSection(ConfigurationSection parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getCurrentPath() {
        if (parent == null) return "";
        String above = parent.getCurrentPath();
        return above.isEmpty() ? name : above + "." + name;
    }

    public ConfigurationSection getParent() {
        return parent;
    }

    public ConfigurationSection getRoot() {
        return parent == null ? this : parent.getRoot();
    }

    /** Values read from here when this configuration has none at a path (root sections only). */
    public void setDefaults(ConfigurationSection defaults) {
        getRoot().defaults = defaults;
    }

    public ConfigurationSection getDefaults() {
        return getRoot().defaults;
    }

    // ---- reading

    private Object own(String path) {
        if (path.isEmpty()) return this;
        ConfigurationSection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof ConfigurationSection next)) return null;
            section = next;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    public Object get(String path) {
        return get(path, null);
    }

    public Object get(String path, Object fallback) {
        Object value = own(path);
        if (value != null) return value;
        ConfigurationSection root = getRoot();
        if (root.defaults != null && fallback == null) {
            String current = getCurrentPath();
            return root.defaults.get(current.isEmpty() ? path : current + "." + path);
        }
        return fallback;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean contains(String path, boolean ignoreDefaults) {
        return ignoreDefaults ? own(path) != null : contains(path);
    }

    /**
     * Counts default values too, unlike Bukkit, whose isSet ignores defaults unless copying of
     * defaults is enabled.
     */
    public boolean isSet(String path) {
        return contains(path);
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String fallback) {
        Object value = get(path, fallback);
        return value == null || value instanceof ConfigurationSection ? fallback : value.toString();
    }

    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int fallback) {
        // Here and in the long, double, boolean and list getters, a default value wins over the
        // given fallback; Bukkit returns the fallback whenever this configuration lacks the path.
        return get(path) instanceof Number n ? n.intValue() : fallback;
    }

    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long fallback) {
        return get(path) instanceof Number n ? n.longValue() : fallback;
    }

    public boolean isLong(String path) {
        Object value = get(path);
        // Integers count as long here, whereas Bukkit's isLong accepts only Long values.
        return value instanceof Long || value instanceof Integer;
    }

    public double getDouble(String path) {
        return getDouble(path, 0D);
    }

    public double getDouble(String path, double fallback) {
        return get(path) instanceof Number n ? n.doubleValue() : fallback;
    }

    public boolean isDouble(String path) {
        return get(path) instanceof Double;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean b ? b : fallback;
    }

    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    public List<?> getList(String path) {
        return getList(path, null);
    }

    public List<?> getList(String path, List<?> fallback) {
        return get(path) instanceof List<?> list ? list : fallback;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    /** The list's strings, numbers and booleans as text; other elements are skipped. */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object value : list) {
            if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
                result.add(String.valueOf(value));
            }
        }
        return result;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object value : list) {
            // Characters are skipped here, whereas Bukkit turns them into their character code.
            if (value instanceof Number n) result.add(n.intValue());
            else if (value instanceof String s) {
                try {
                    result.add(Integer.valueOf(s.trim()));
                } catch (NumberFormatException ignored) {
                    // Not a number: skipped.
                }
            }
        }
        return result;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object value : list) if (value instanceof Map<?, ?> entry) result.add(entry);
        return result;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection child) {
                for (String key : child.getKeys(true)) keys.add(entry.getKey() + "." + key);
            }
        }
        return keys;
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) values.put(key, own(key));
        return values;
    }

    // ---- writing

    /** Sets a value, creating the sections on the way; null removes it, a Map becomes a section. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof ConfigurationSection)) {
                if (value == null) return;
                next = new ConfigurationSection(section, parts[i]);
                section.map.put(parts[i], next);
            }
            section = (ConfigurationSection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) section.map.remove(key);
        else if (value instanceof Map<?, ?> values) section.createSection(key, values);
        else if (value instanceof ConfigurationSection other) section.createSection(key, other.toMap());
        else section.map.put(key, value);
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            ConfigurationSection holder = getConfigurationSection(path.substring(0, dot));
            if (holder == null) holder = createSection(path.substring(0, dot));
            return holder.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(this, path);
        map.put(path, section);
        return section;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> inner) section.createSection(key, inner);
            else if (entry.getValue() != null) section.map.put(key, entry.getValue());
        }
        return section;
    }

    /** Replaces every value with those of a nested map (as read from YAML). */
    protected void replaceAll(Map<?, ?> values) {
        map.clear();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> inner) createSection(key, inner);
            else if (entry.getValue() != null) map.put(key, entry.getValue());
        }
    }

    /** The values as nested maps, sections turned into maps (for writing YAML). */
    protected Map<String, Object> toMap() {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            result.put(entry.getKey(), value instanceof ConfigurationSection child ? child.toMap() : value);
        }
        return result;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + getCurrentPath() + "']";
    }
}
