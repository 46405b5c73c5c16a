// Stand-in for the Paper server API's PluginDescriptionFile: plugin.yml read with SnakeYAML.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {
    private final Map<String, Object> data;

    public PluginDescriptionFile(Reader reader) {
        Map<String, Object> map = new Yaml().load(reader);
        data = map == null ? new LinkedHashMap<>() : map;
    }

    public String getName() {
        // A missing key gives the text "null"; Paper rejects a plugin.yml without name, version or
        // main.
        return String.valueOf(data.get("name"));
    }

    public String getVersion() {
        return String.valueOf(data.get("version"));
    }

    public String getMain() {
        return String.valueOf(data.get("main"));
    }

    public String getFullName() {
        return getName() + " v" + getVersion();
    }

    /** Each command name with its settings (aliases, description...). */
    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object value = data.get("commands");
        return value instanceof Map<?, ?> map ? (Map<String, Map<String, Object>>) map : Map.of();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        Object value = data.get("permissions");
        return value instanceof Map<?, ?> map ? (Map<String, Map<String, Object>>) map : Map.of();
    }
}
