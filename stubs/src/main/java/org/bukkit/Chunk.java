// Stand-in for the Paper server API's Chunk: a 16x16 column of a World with its own data container.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataContainer;

public final class Chunk {
    private final World world;
    private final int x;
    private final int z;
    private final PersistentDataContainer data = new PersistentDataContainer();

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    /** A block of this chunk, from coordinates relative to the chunk corner. */
    public Block getBlock(int dx, int y, int dz) {
        return world.getBlockAt((x << 4) + dx, y, (z << 4) + dz);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public String toString() {
        return "Chunk{world=" + world.getName() + ",x=" + x + ",z=" + z + "}";
    }
}
