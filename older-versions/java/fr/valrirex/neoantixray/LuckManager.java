/*
 * Keeps a running luck score per player UUID in luck.yml in the plugin data folder. Each addLuck
 * adds to the stored total, records the latest name and saves the file; getLuck reads the
 * in-memory total.
 */
package fr.valrirex.neoantixray;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class LuckManager {
    private final File file;
    private final FileConfiguration data;

    public LuckManager(NeoAntiXrayPlugin plugin) {
        this.file = new File(plugin.getDataFolder(), "luck.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    public synchronized void addLuck(UUID uuid, String name, double amount) {
        // A player with no entry starts at 0.0, so the first add of 2.5 stores exactly 2.5.
        double current = data.getDouble("players." + uuid + ".luck", 0.0);
        data.set("players." + uuid + ".luck", current + amount);
        data.set("players." + uuid + ".name", name);
        save();
    }

    public synchronized double getLuck(UUID uuid) {
        return data.getDouble("players." + uuid + ".luck", 0.0);
    }

    private void save() {
        try {
            data.save(file);
        } catch (IOException ignored) {
        }
    }
}
