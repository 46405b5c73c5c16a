/*
 * Keeps per-player mining counts in stats.yml and a bounded history of alerts in alerts.yml. Both
 * files are loaded once when the object is built, changed in memory, and written back to disk
 * after every change. Counts live under players.<uuid> as name, stone, netherBase and
 * ores.<MATERIAL>. Each alert is stored under alerts.<id>, where the id is a millisecond
 * timestamp, and an "order" list holds the ids newest first. Every public method is synchronized
 * on the instance, so concurrent callers take turns over both the in-memory data and the file
 * writes.
 */
package fr.valrirex.neoantixray;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class StatManager {
    private final NeoAntiXrayPlugin plugin;
    private final File statsFile;
    private final File alertsFile;
    private final FileConfiguration stats;
    private final FileConfiguration alerts;
    /**
     * Read once in the constructor from history.maxAlerts, with a default of 200, so a changed
     * config value only applies to a new instance.
     */
    private final int maxHistory;

    public StatManager(NeoAntiXrayPlugin plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "stats.yml");
        this.alertsFile = new File(plugin.getDataFolder(), "alerts.yml");
        // Bukkit's loadConfiguration gives an empty configuration when the file does not exist
        // yet, so the first run starts with no players and no alerts.
        this.stats = YamlConfiguration.loadConfiguration(statsFile);
        this.alerts = YamlConfiguration.loadConfiguration(alertsFile);
        this.maxHistory = plugin.getConfig().getInt("history.maxAlerts", 200);
    }

    /**
     * Each increment also stores the latest name given, which getName later returns. The file is
     * saved on every call. The amount is added without any clamping, so a negative amount lowers
     * the count.
     */
    public synchronized void incrementStone(UUID uuid, String name, int amount) {
        setName(uuid, name);
        stats.set(path(uuid, "stone"), getStone(uuid) + amount);
        saveStats();
    }

    public synchronized void incrementNetherBase(UUID uuid, String name, int amount) {
        setName(uuid, name);
        stats.set(path(uuid, "netherBase"), getNetherBase(uuid) + amount);
        saveStats();
    }

    public synchronized void incrementOre(UUID uuid, String name, Material material, int amount) {
        setName(uuid, name);
        // The key uses the enum name, for example players.<uuid>.ores.DIAMOND_ORE. getOre(UUID,
        // String) reads the same path, so its string must match the enum name exactly.
        String key = "players." + uuid + ".ores." + material.name();
        stats.set(key, stats.getInt(key, 0) + amount);
        saveStats();
    }

    public synchronized int getStone(UUID uuid) {
        return stats.getInt(path(uuid, "stone"), 0);
    }

    public synchronized int getNetherBase(UUID uuid) {
        return stats.getInt(path(uuid, "netherBase"), 0);
    }

    public synchronized int getOre(UUID uuid, Material material) {
        return getOre(uuid, material.name());
    }

    public synchronized int getOre(UUID uuid, String material) {
        return stats.getInt("players." + uuid + ".ores." + material, 0);
    }

    /**
     * Adds the two diamond ore types, so 3 normal and 2 deepslate diamond ore give 5.
     */
    public synchronized int getDiamonds(UUID uuid) {
        return getOre(uuid, Material.DIAMOND_ORE) + getOre(uuid, Material.DEEPSLATE_DIAMOND_ORE);
    }

    public synchronized int getAncientDebris(UUID uuid) {
        return getOre(uuid, Material.ANCIENT_DEBRIS);
    }

    /**
     * Adds up every material under ores, not only diamonds. For example, DIAMOND_ORE 5 and
     * IRON_ORE 10 give 15. A player with no ores section gives 0.
     */
    public synchronized int getTotalOres(UUID uuid) {
        ConfigurationSection section = stats.getConfigurationSection("players." + uuid + ".ores");
        if (section == null) {
            return 0;
        }
        int total = 0;
        for (String key : section.getKeys(false)) {
            total += section.getInt(key, 0);
        }
        return total;
    }

    /**
     * The LinkedHashMap keeps the order in which the section returns its keys. A player with no
     * ores section gets an empty map that the caller can change.
     */
    public synchronized Map<String, Integer> getOreBreakdown(UUID uuid) {
        Map<String, Integer> out = new LinkedHashMap<>();
        ConfigurationSection section = stats.getConfigurationSection("players." + uuid + ".ores");
        if (section == null) {
            return out;
        }
        for (String key : section.getKeys(false)) {
            out.put(key, section.getInt(key, 0));
        }
        return out;
    }

    public synchronized String getName(UUID uuid) {
        // Falls back to the UUID text when no name has been stored, for example after reset
        // cleared the player.
        return stats.getString(path(uuid, "name"), uuid.toString());
    }

    /**
     * Keys under players that do not parse as a UUID are skipped quietly. When there is no section
     * at all, the empty set returned cannot be changed.
     */
    public synchronized Set<UUID> getKnownPlayers() {
        ConfigurationSection section = stats.getConfigurationSection("players");
        if (section == null) {
            return Collections.emptySet();
        }
        Set<UUID> players = new LinkedHashSet<>();
        for (String key : section.getKeys(false)) {
            try {
                players.add(UUID.fromString(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return players;
    }

    public synchronized void recordAlert(
            String playerName,
            UUID uuid,
            String material,
            int veinSize,
            String world,
            int x,
            int y,
            int z,
            double diamondRate,
            double suspicionScore
    ) {
        // Index 0 of this list is the newest alert. The list is changed locally and written back
        // near the end of the method.
        List<String> order = alerts.getStringList("order");
        long time = System.currentTimeMillis();
        while (alerts.contains("alerts." + time)) time++;
        String id = String.valueOf(time);
        order.add(0, id);
        // Drops ids from the tail, which holds the oldest alerts, and deletes their sections. With
        // maxHistory 200 and 200 stored alerts, adding one makes 201, and one is removed.
        while (order.size() > maxHistory) {
            String old = order.remove(order.size() - 1);
            alerts.set("alerts." + old, null);
        }

        String base = "alerts." + id;
        // The readable time comes from a separate Date in the server's default time zone, apart
        // from the millisecond id.
        alerts.set(base + ".time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        alerts.set(base + ".player", playerName);
        alerts.set(base + ".uuid", uuid.toString());
        alerts.set(base + ".material", material);
        alerts.set(base + ".veinSize", veinSize);
        alerts.set(base + ".world", world);
        alerts.set(base + ".x", x);
        alerts.set(base + ".y", y);
        alerts.set(base + ".z", z);
        alerts.set(base + ".diamondRate", diamondRate);
        alerts.set(base + ".suspicionScore", suspicionScore);
        alerts.set("order", order);
        saveAlerts();
    }

    /**
     * Walks the ids newest first and stops after limit lines, so a limit of 0 or less gives an
     * empty list. Missing fields show as "?" or 0. The score is printed in US format with two
     * decimals, so 3.14159 becomes "3.14".
     */
    public synchronized List<String> getHistoryLines(int limit) {
        List<String> order = alerts.getStringList("order");
        List<String> lines = new ArrayList<>();
        int count = 0;
        for (String id : order) {
            if (count >= limit) {
                break;
            }
            String base = "alerts." + id;
            String line = alerts.getString(base + ".time", "?")
                    + " | " + alerts.getString(base + ".player", "?")
                    + " | " + alerts.getString(base + ".material", "?")
                    + " x" + alerts.getInt(base + ".veinSize", 0)
                    + " | " + alerts.getString(base + ".world", "?")
                    + " " + alerts.getInt(base + ".x", 0)
                    + " " + alerts.getInt(base + ".y", 0)
                    + " " + alerts.getInt(base + ".z", 0)
                    + " | score " + String.format(Locale.US, "%.2f", alerts.getDouble(base + ".suspicionScore", 0.0));
            lines.add(line);
            count++;
        }
        return lines;
    }

    /**
     * Removes the player's whole section, name included. Alerts in alerts.yml are left in place.
     */
    public synchronized void reset(UUID uuid) {
        stats.set("players." + uuid, null);
        saveStats();
    }

    public synchronized void resetAll() {
        stats.set("players", null);
        saveStats();
    }

    private String path(UUID uuid, String field) {
        return "players." + uuid + "." + field;
    }

    private void setName(UUID uuid, String name) {
        stats.set(path(uuid, "name"), name);
    }

    /**
     * A failed save is only logged and not thrown. The data in memory then stays ahead of the file
     * until a later save works.
     */
    private void saveStats() {
        try {
            stats.save(statsFile);
        } catch (IOException failure) {
            plugin.getLogger().warning("Could not save " + statsFile.getName() + ": " + failure.getMessage());
        }
    }

    private void saveAlerts() {
        try {
            alerts.save(alertsFile);
        } catch (IOException failure) {
            plugin.getLogger().warning("Could not save " + alertsFile.getName() + ": " + failure.getMessage());
        }
    }
}
