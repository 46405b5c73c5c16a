// Stand-in for the Paper server API's World: an in-memory block map (unset positions are AIR) with loadable chunks.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.block.Block;

/**
 * Every chunk counts as loaded until setChunkLoaded(false) marks it.
 */
public final class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private record Pos(int x, int y, int z) { }

    private final String name;
    private final Environment environment;
    private final UUID uid;
    private final Map<Pos, Material> blocks = new ConcurrentHashMap<>();
    private final Map<Long, Chunk> chunks = new ConcurrentHashMap<>();
    private final Set<Long> unloaded = ConcurrentHashMap.newKeySet();

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
        this.uid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * The same range for every environment, though a nether world in Paper spans 0 to 256.
     */
    public int getMinHeight() {
        return -64;
    }

    public int getMaxHeight() {
        return 320;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(new Pos(x, y, z), Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        if (type == null || type == Material.AIR) blocks.remove(new Pos(x, y, z));
        else blocks.put(new Pos(x, y, z), type);
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }

    public boolean isChunkLoaded(int cx, int cz) {
        return !unloaded.contains(chunkKey(cx, cz));
    }

    public void setChunkLoaded(int cx, int cz, boolean loaded) {
        if (loaded) unloaded.remove(chunkKey(cx, cz));
        else unloaded.add(chunkKey(cx, cz));
    }

    /**
     * Does not mark the chunk loaded, while Bukkit's getChunkAt loads or generates it.
     */
    public Chunk getChunkAt(int cx, int cz) {
        return chunks.computeIfAbsent(chunkKey(cx, cz), key -> new Chunk(this, cx, cz));
    }

    public Chunk getChunkAt(Location location) {
        return getChunkAt(location.getBlockX() >> 4, location.getBlockZ() >> 4);
    }

    @Override
    public String toString() {
        return "World{name=" + name + "}";
    }
}
