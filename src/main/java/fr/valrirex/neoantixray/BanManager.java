/*
 * Keeps progressive X-Ray bans in bans.yml under players.<uuid>, with count, permanent, until,
 * name, lastScore and lastPunish. punish raises the count, picks a ban length, saves, optionally
 * wipes inventories, then kicks with the text built by getBanMessage. isBanned and pardon read and
 * clear the same keys. Every method is synchronized, and each change marks the store dirty and
 * flushes it right away.
 */
package fr.valrirex.neoantixray;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public final class BanManager {
    private final NeoAntiXrayPlugin plugin;
    private final YamlStore store;
    private final FileConfiguration data;

    public BanManager(NeoAntiXrayPlugin plugin) {
        this.plugin = plugin;
        this.store = new YamlStore(plugin, "bans.yml");
        this.data = store.data;
    }

    public synchronized boolean isBanned(UUID id) {
        // permanent is checked first because a permanent ban stores until as -1, which the next
        // check would read as not banned.
        if (data.getBoolean("players." + id + ".permanent", false)) return true;
        long until = data.getLong("players." + id + ".until", 0L);
        if (until <= 0) return false;
        if (until > System.currentTimeMillis()) return true;
        // An expired ban is reset to 0 and saved here, so this check can also write to disk.
        data.set("players." + id + ".until", 0L);
        store.dirty = true;
        store.flush();
        return false;
    }

    public synchronized Component getBanMessage(UUID id) {
        int count = data.getInt("players." + id + ".count", 0);
        boolean permanent = data.getBoolean("players." + id + ".permanent", false);
        long until = data.getLong("players." + id + ".until", 0);
        String left = permanent ? "Permanent" : Util.duration(until);
        return Ui.head("NeoAntiXray", 0xFF8F92).appendNewline().appendNewline()
                .append(Ui.text("Access suspended for suspected X-Ray use.", 0xFFFFFF)).appendNewline()
                .append(Ui.pair("Ban", "#" + count)).append(Ui.SEP).append(Ui.pair("Time left", left)).appendNewline().appendNewline()
                .append(Ui.line("Contact server staff if you think this is a mistake."));
    }

    synchronized String name(UUID id) {
        return data.getString("players." + id + ".name");
    }

    synchronized Set<UUID> identities() {
        HashSet<UUID> ids = new HashSet<>();
        ConfigurationSection players = data.getConfigurationSection("players");
        if (players == null) return ids;
        // Keys that are not valid UUIDs are skipped; with no players section the set is empty.
        for (String raw : players.getKeys(false)) {
            try {
                ids.add(UUID.fromString(raw));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ids;
    }

    public synchronized int getCount(UUID id) { return data.getInt("players." + id + ".count", 0); }

    /**
     * Only the ban state is cleared and count stays, so the next punish continues the progression.
     */
    public synchronized void pardon(UUID id) {
        data.set("players." + id + ".until", 0L);
        data.set("players." + id + ".permanent", false);
        store.dirty = true;
        store.flush();
    }

    public synchronized int punish(Player player, double score) {
        UUID id = player.getUniqueId();
        int count = data.getInt("players." + id + ".count", 0) + 1;
        data.set("players." + id + ".count", count);
        data.set("players." + id + ".name", player.getName());
        data.set("players." + id + ".lastScore", score);
        data.set("players." + id + ".lastPunish", System.currentTimeMillis());
        // The fourth and every later offence is permanent.
        if (count >= 4) {
            data.set("players." + id + ".permanent", true);
            data.set("players." + id + ".until", -1L);
        } else {
            // Worked example with defaults: a second offence gives 7 days, so until = now + 7 *
            // 86_400_000 = now + 604_800_000 ms. The long literal keeps the product from
            // overflowing int.
            int days = count == 1 ? plugin.getConfig().getInt("progressive-bans.first-days", 1) :
                    count == 2 ? plugin.getConfig().getInt("progressive-bans.second-days", 7) :
                            plugin.getConfig().getInt("progressive-bans.third-days", 30);
            data.set("players." + id + ".permanent", false);
            data.set("players." + id + ".until", System.currentTimeMillis() + days * 86_400_000L);
        }
        // Saved before the kick so that getBanMessage below reads the new count and until.
        store.dirty = true;
        store.flush();
        if (plugin.getConfig().getBoolean("progressive-bans.clear-inventory", false)) player.getInventory().clear();
        if (plugin.getConfig().getBoolean("progressive-bans.clear-ender-chest", false)) player.getEnderChest().clear();
        player.updateInventory();
        player.kickPlayer(getBanMessage(id).legacy());
        return count;
    }

    synchronized void flush() { store.flush(); }
}
