/*
 * Keeps a running luck total per player in luck.yml inside the plugin data folder, stored under
 * players by UUID together with the last name passed in. Each method that changes data writes the
 * whole file straight away, and every public method synchronizes on the instance so reads and
 * updates do not interleave.
 */
package fr.valrirex.neoantixray;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class LuckManager
{
    private final File file;
    private final FileConfiguration data;

    public LuckManager(NeoAntiXrayPlugin plugin)
    {
        this.file = new File(plugin.getDataFolder(), "luck.yml");
        this.data = YamlConfiguration.loadConfiguration(this.file);
    }

    public synchronized void addLuck(UUID uuid, String name, double gain)
    {
        // A player with no entry starts from 0, so a first gain of 2.5 stores 2.5 and a second
        // gain of 1.0 makes it 3.5.
        double current = this.data.getDouble("players." + uuid + ".luck", 0D);
        this.data.set("players." + uuid + ".luck", current + gain);
        this.data.set("players." + uuid + ".name", name);
        save();
    }

    public synchronized double getLuck(UUID uuid)
    {
        return this.data.getDouble("players." + uuid + ".luck", 0D);
    }

    public synchronized void reset(UUID uuid)
    {
        this.data.set("players." + uuid, null);
        save();
    }

    public synchronized void resetAll()
    {
        this.data.set("players", null);
        save();
    }

    private void save()
    {
        try
        {
            this.data.save(this.file);
        }
        catch (IOException ignored)
        {
        }
    }
}
