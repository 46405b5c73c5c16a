// Stand-in for the Paper server API's Position: a position given by block coordinates.
package io.papermc.paper.math;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Whole-block positions; the double coordinates and Location just widen the block integers.
 */
public interface Position {
    int blockX();

    int blockY();

    int blockZ();

    default double x() {
        return blockX();
    }

    default double y() {
        return blockY();
    }

    default double z() {
        return blockZ();
    }

    default Location toLocation(World world) {
        return new Location(world, x(), y(), z());
    }

    static BlockPosition block(int x, int y, int z) {
        return new BlockPosition(x, y, z);
    }

    static BlockPosition block(Location location) {
        return new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }
}
