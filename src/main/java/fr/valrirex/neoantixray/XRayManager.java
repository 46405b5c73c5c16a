/*
 * Gives chosen players a client-side x-ray view by sending fake barrier blocks over every solid
 * non-ore block in a box around them, so only ores, air and fluids stay visible; the world itself
 * is never changed. The enabled flag per player is kept in xray.yml under admin-mode.<uuid>.
 * updatePlayer compares the current box with the per-player map of fakes already sent, sending
 * barriers for new positions and the real block for positions that left the box; restorePlayer
 * undoes every fake. Reflection chooses between block-data and Material overloads so the same code
 * runs on older and newer server APIs.
 */
package fr.valrirex.neoantixray;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class XRayManager {
    private final NeoAntiXrayPlugin plugin;
    private final File file;
    private final FileConfiguration data;
    /**
     * Per player, the fakes currently shown, keyed by key(); shared by all synchronized methods,
     * which is why they lock on this manager.
     */
    private final Map<UUID, Map<String, FakeBlock>> sentBlocks = new HashMap<UUID, Map<String, FakeBlock>>();
    /**
     * Lazily filled by barrierBlockData, holding either a block-data object or Material.BARRIER.
     */
    private Object barrierData;

    public XRayManager(NeoAntiXrayPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "xray.yml");
        this.data = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Saves the flag at once and, if the player is online, applies or removes the fakes right
     * away; offline players only get the stored flag.
     */
    public synchronized void setSelfXray(UUID target, String name, boolean enabled) {
        String path = "admin-mode." + target;
        data.set(path + ".name", name == null ? target.toString() : name);
        data.set(path + ".enabled", enabled);
        data.set(path + ".updated", System.currentTimeMillis());
        save();

        Player player = Bukkit.getPlayer(target);
        if (player != null) {
            if (enabled) updatePlayer(player);
            else restorePlayer(player);
        }
    }

    public synchronized boolean isSelfXray(UUID uuid) {
        return data.getBoolean("admin-mode." + uuid + ".enabled", false);
    }

    /**
     * Scans 25 by 25 columns and up to 17 layers, so at most 10625 blocks per call.
     */
    public synchronized void updatePlayer(Player player) {
        if (player == null || !isSelfXray(player.getUniqueId())) return;
        Location location = player.getLocation();
        if (location == null || location.getWorld() == null) return;

        World world = location.getWorld();
        int radius = 12;
        int vertical = 8;
        int cx = location.getBlockX();
        int cy = location.getBlockY();
        int cz = location.getBlockZ();
        // Clamped to the world height, e.g. at y -60 with a minimum of -64 the range is -64 to -52
        // rather than -68 to -52.
        int minY = Math.max(worldMinHeight(world), cy - vertical);
        int maxY = Math.min(worldMaxHeight(world) - 1, cy + vertical);

        Map<String, FakeBlock> sent = sentBlocks.get(player.getUniqueId());
        if (sent == null) {
            sent = new HashMap<String, FakeBlock>();
            sentBlocks.put(player.getUniqueId(), sent);
        }

        // Keys seen in this scan; anything in sent but not here has left the box or stopped
        // qualifying.
        Set<String> current = new HashSet<String>();
        for (int x = cx - radius; x <= cx + radius; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = cz - radius; z <= cz + radius; z++) {
                    Block block = world.getBlockAt(x, y, z);
                    if (block == null || !shouldReplace(block.getType())) continue;
                    String key = key(world.getName(), x, y, z);
                    current.add(key);
                    // Only positions not yet faked get a packet, so repeated calls while standing
                    // still send nothing new.
                    if (!sent.containsKey(key)) {
                        sendBarrier(player, block.getLocation());
                        sent.put(key, new FakeBlock(world.getName(), x, y, z));
                    }
                }
            }
        }

        // The iterator's remove is used so entries can be dropped while walking the map without a
        // concurrent modification error.
        Iterator<Map.Entry<String, FakeBlock>> iterator = sent.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FakeBlock> entry = iterator.next();
            if (!current.contains(entry.getKey())) {
                restoreOne(player, entry.getValue());
                iterator.remove();
            }
        }
    }

    /**
     * Removing the map first means a later updatePlayer starts from an empty set and resends every
     * barrier.
     */
    public synchronized void restorePlayer(Player player) {
        if (player == null) return;
        Map<String, FakeBlock> sent = sentBlocks.remove(player.getUniqueId());
        if (sent == null) return;
        for (FakeBlock block : sent.values()) restoreOne(player, block);
    }

    /**
     * Forgets the fakes without sending any block changes, so a client that is still connected
     * keeps seeing them.
     */
    public synchronized void clearPlayer(Player player) {
        if (player == null) return;
        sentBlocks.remove(player.getUniqueId());
    }

    /**
     * Hides everything except air variants, water, lava, existing barriers and ores.
     */
    private boolean shouldReplace(Material material) {
        if (material == null) return false;
        String name = material.name();
        if (name.equals("AIR") || name.equals("CAVE_AIR") || name.equals("VOID_AIR")) return false;
        if (name.equals("WATER") || name.equals("LAVA")) return false;
        if (name.equals("BARRIER")) return false;
        return !isOre(material);
    }

    /**
     * Any material whose name ends in _ORE counts, plus ancient debris.
     */
    private boolean isOre(Material material) {
        return material.name().endsWith("_ORE") || material == Material.ANCIENT_DEBRIS;
    }

    /**
     * Falls back to the Material form when no block-data overload could be called.
     */
    private void sendBarrier(Player player, Location location) {
        if (!sendBlockChange(player, location, barrierBlockData())) sendBlockChange(player, location, Material.BARRIER);
    }

    /**
     * Sends the block's real current state; if its world is no longer loaded nothing is sent,
     * though the caller still drops the entry.
     */
    private void restoreOne(Player player, FakeBlock fake) {
        World world = Bukkit.getWorld(fake.world);
        if (world == null) return;
        Block block = world.getBlockAt(fake.x, fake.y, fake.z);
        if (block == null) return;
        if (!sendBlockChange(player, block.getLocation(), getBlockData(block))) sendBlockChange(player, block.getLocation(), block.getType());
    }

    /**
     * The fallback is cached too, so a failed lookup of createBlockData is not retried on every
     * block.
     */
    private Object barrierBlockData() {
        if (barrierData != null) return barrierData;
        try {
            barrierData = Bukkit.class.getMethod("createBlockData", Material.class).invoke(null, Material.BARRIER);
            return barrierData;
        } catch (Throwable ignored) {
            barrierData = Material.BARRIER;
            return barrierData;
        }
    }

    private Object getBlockData(Block block) {
        try {
            return block.getClass().getMethod("getBlockData").invoke(block);
        } catch (Throwable ignored) {
            return block.getType();
        }
    }

    // Picks whichever sendBlockChange overload the running server version offers.
    private boolean sendBlockChange(Player player, Location location, Object state) {
        // Returning false tells the caller to retry with another state form.
        if (player == null || location == null || state == null) return false;
        try {
            for (Method method : player.getClass().getMethods()) {
                if (!method.getName().equals("sendBlockChange")) continue;
                Class<?>[] params = method.getParameterTypes();
                // Matches any two-argument overload whose second type accepts the state's runtime
                // class, such as block data or Material; the first matching method found wins.
                if (params.length == 2 && params[0].isAssignableFrom(Location.class) && params[1].isInstance(state)) {
                    method.invoke(player, location, state);
                    return true;
                }
                if (params.length == 2 && params[0].isAssignableFrom(Location.class) && state instanceof Material
                        && params[1].isAssignableFrom(Material.class)) {
                    method.invoke(player, location, state);
                    return true;
                }
                // Legacy three-argument form taking a data byte, sent as 0.
                if (params.length == 3 && params[0].isAssignableFrom(Location.class) && state instanceof Material
                        && params[1].isAssignableFrom(Material.class)) {
                    method.invoke(player, location, state, (byte) 0);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Uses -64 when getMinHeight is absent or returns something that isn't a number.
     */
    private int worldMinHeight(World world) {
        try {
            Object value = world.getClass().getMethod("getMinHeight").invoke(world);
            return value instanceof Number ? ((Number) value).intValue() : -64;
        } catch (Throwable ignored) {
            return -64;
        }
    }

    /**
     * The returned value is exclusive, which is why updatePlayer subtracts one; the fallback is
     * 320.
     */
    private int worldMaxHeight(World world) {
        try {
            Object value = world.getClass().getMethod("getMaxHeight").invoke(world);
            return value instanceof Number ? ((Number) value).intValue() : 320;
        } catch (Throwable ignored) {
            return 320;
        }
    }

    /**
     * For example world, 10, 64, -3 gives world:10:64:-3.
     */
    private String key(String world, int x, int y, int z) {
        return world + ":" + x + ":" + y + ":" + z;
    }

    /**
     * A failed write is ignored, so the flag stays in memory but may be lost on restart.
     */
    private void save() {
        try {
            data.save(file);
        } catch (IOException ignored) {
        }
    }

    /**
     * Only the position is kept, not the block it hid, so restoring reads the live world.
     */
    private static final class FakeBlock {
        final String world;
        final int x;
        final int y;
        final int z;

        FakeBlock(String world, int x, int y, int z) {
            this.world = world;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    record BlockPosition(int blockX, int blockY, int blockZ) {}
}
