/*
 * One YAML file in the plugin's data folder. Callers change data and set dirty; flush writes the
 * file only when something changed.
 */
package fr.valrirex.neoantixray;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

final class YamlStore {
    private final File file;
    private final Plugin plugin;
    final FileConfiguration data;
    boolean dirty;

    YamlStore(Plugin plugin, String name) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), name);
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    synchronized void flush() {
        if (!dirty) return;
        try {
            data.save(file);
            dirty = false;
        } catch (IOException failure) {
            plugin.getLogger().warning("Could not save " + file.getName() + ": " + failure.getMessage());
        }
    }
}
