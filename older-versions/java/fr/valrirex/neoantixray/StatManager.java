/*
 * Stores per-player block statistics in stats.yml under players.<uuid>: a stone count, a count per
 * ore material and the last known name. Each increment updates the in-memory YAML and writes the
 * whole file at once, and every public method is synchronized on the manager. A failed save is
 * logged as a warning, and the in-memory count still stands.
 */
package fr.valrirex.neoantixray;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class StatManager {
    private final NeoAntiXrayPlugin plugin;
    private final File file;
    private final FileConfiguration data;

    public StatManager(NeoAntiXrayPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized void incrementStone(UUID uuid, String name, int amount) {
        setName(uuid, name);
        // Reads the current count through getStone, which is safe here because synchronized locks
        // are reentrant.
        data.set(path(uuid, "stone"), getStone(uuid) + amount);
        save();
    }

    public synchronized void incrementOre(UUID uuid, String name, Material material, int amount) {
        setName(uuid, name);
        // Ore counts sit under an ores section keyed by material name, which is what getTotalOres
        // and getOreBreakdown walk.
        String key = "players." + uuid + ".ores." + material.name();
        data.set(key, data.getInt(key, 0) + amount);
        save();
    }

    public synchronized int getStone(UUID uuid) {
        return data.getInt(path(uuid, "stone"), 0);
    }

    public synchronized int getOre(UUID uuid, Material material) {
        return data.getInt("players." + uuid + ".ores." + material.name(), 0);
    }

    /**
     * Sums every ore entry for the player, for example 3 DIAMOND_ORE and 5 IRON_ORE give 8; a
     * player with no ores gives 0.
     */
    public synchronized int getTotalOres(UUID uuid) {
        ConfigurationSection section = data.getConfigurationSection("players." + uuid + ".ores");
        if (section == null) return 0;
        int total = 0;
        for (String key : section.getKeys(false)) {
            total += section.getInt(key, 0);
        }
        return total;
    }

    /**
     * The LinkedHashMap keeps the key order of the YAML section; an unknown player gets an empty
     * map.
     */
    public synchronized Map<String, Integer> getOreBreakdown(UUID uuid) {
        Map<String, Integer> result = new LinkedHashMap<>();
        ConfigurationSection section = data.getConfigurationSection("players." + uuid + ".ores");
        if (section == null) return result;
        for (String key : section.getKeys(false)) {
            result.put(key, section.getInt(key, 0));
        }
        return result;
    }

    /**
     * Returns the UUID strings directly under players, or an empty set when no player has been
     * recorded.
     */
    public synchronized Set<String> getKnownPlayers() {
        ConfigurationSection section = data.getConfigurationSection("players");
        return section == null ? Set.of() : section.getKeys(false);
    }

    private String path(UUID uuid, String key) {
        return "players." + uuid + "." + key;
    }

    /**
     * The name is overwritten on every increment, so it always holds the name from the latest
     * recorded break.
     */
    private void setName(UUID uuid, String name) {
        data.set(path(uuid, "name"), name);
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException failure) {
            plugin.getLogger().warning("Could not save " + file.getName() + ": " + failure.getMessage());
        }
    }
}
