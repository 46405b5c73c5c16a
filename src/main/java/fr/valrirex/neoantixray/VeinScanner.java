/*
 * Finds the connected group of blocks of one material that starts at a location, using a
 * breadth-first fill across the six face neighbours and stopping at a size cap. Blocks are
 * identified by "world:x:y:z" strings. VeinResult carries the count, those keys, the blocks
 * themselves, and whether the cap stopped the search.
 */
package fr.valrirex.neoantixray;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public final class VeinScanner {
    /**
     * Only the six face neighbours count, so blocks that touch only diagonally are not part of the
     * same vein.
     */
    private static final int[][] DIRS = {
            {1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
    };

    private VeinScanner() {
    }

    /**
     * Returns an empty, uncapped result when the location has no world or the starting block is
     * not the target material.
     */
    public static VeinResult scanConnectedVein(Location origin, Material target, int maxSize) {
        World world = origin.getWorld();
        if (world == null) {
            return new VeinResult(0, new HashSet<>());
        }

        Block start = world.getBlockAt(origin);
        if (start.getType() != target) {
            return new VeinResult(0, new HashSet<>());
        }

        Set<String> visited = new HashSet<>();
        Set<String> connected = new HashSet<>();
        List<Block> blocks = new ArrayList<>();
        ArrayDeque<Block> queue = new ArrayDeque<>();
        queue.add(start);
        int size = 0;

        // With a maxSize of 0 or less, the loop never runs, so the result has size 0 and, because
        // the start block is still queued, capped is true.
        while (!queue.isEmpty() && size < maxSize) {
            Block current = queue.poll();
            String key = key(current.getWorld(), current.getX(), current.getY(), current.getZ());
            if (!visited.add(key)) {
                continue;
            }
            if (current.getType() != target) {
                continue;
            }

            connected.add(key);
            blocks.add(current);
            size++;

            for (int[] dir : DIRS) {
                Block next = current.getRelative(dir[0], dir[1], dir[2]);
                String nextKey = key(next.getWorld(), next.getX(), next.getY(), next.getZ());
                // A neighbour can be queued more than once before it is visited. The visited check
                // at dequeue drops the repeats.
                if (!visited.contains(nextKey) && next.getType() == target) {
                    queue.add(next);
                }
            }
        }

        // A queue left over means the size cap cut the scan short.
        return new VeinResult(size, connected, blocks, !queue.isEmpty());
    }

    /**
     * A block in world "world" at 10, 64, -3 gives "world:10:64:-3". A null world gives the prefix
     * "unknown".
     */
    public static String key(World world, int x, int y, int z) {
        return (world == null ? "unknown" : world.getName()) + ":" + x + ":" + y + ":" + z;
    }

    /** A block position in a world, the key under which Excavations keeps openings. */
    public record Position(UUID world, int x, int y, int z) {
    }

    public static final class VeinResult {
        private final int size;
        private final Set<String> blockKeys;
        private final List<Block> blocks;
        private final boolean capped;

        /**
         * Used for the early empty results. It sets an empty, unmodifiable block list and capped
         * to false.
         */
        public VeinResult(int size, Set<String> blockKeys) {
            this(size, blockKeys, List.of(), false);
        }

        public VeinResult(int size, Set<String> blockKeys, List<Block> blocks, boolean capped) {
            this.size = size;
            this.blockKeys = blockKeys;
            this.blocks = blocks;
            this.capped = capped;
        }

        /**
         * The stored list is returned as it is, not copied.
         */
        public List<Block> blocks() {
            return blocks;
        }

        public boolean capped() {
            return capped;
        }

        public int size() {
            return size;
        }

        public Set<String> blockKeys() {
            return blockKeys;
        }
    }
}
