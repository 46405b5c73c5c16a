/*
 * Tracks ores that players place, so callers can check or clear a block's mark with contains and
 * remove. Placing an ore sets a mark, explosions clear marks, and pistons carry marks along with
 * the moved blocks. All handlers run at MONITOR and skip cancelled events, so they only record
 * outcomes that stand.
 */
package fr.valrirex.neoantixray;

import java.util.BitSet;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Marks player-placed ores with one bit per block, stored in the chunk's persistent data.
 */
final class PlacedOres implements Listener {
    private final NamespacedKey key;

    PlacedOres(NeoAntiXrayPlugin plugin) {
        this.key = new NamespacedKey(plugin, "placed_ores");
    }

    /**
     * Matches every material whose enum name ends in _ORE, which includes deepslate and nether
     * variants, plus ancient debris.
     */
    static boolean isOre(Material material) {
        return material.name().endsWith("_ORE") || material == Material.ANCIENT_DEBRIS;
    }

    /**
     * Packs chunk-local coordinates as (y - minY)*256 + z*16 + x; for x=-1, y=-60, z=17 and
     * minY=-64 this is 1024 + 16 + 15 = 1055, since masking with 15 also works for negative
     * coordinates.
     */
    static int index(int x, int y, int z, int minY) {
        return (y - minY) << 8 | (z & 15) << 4 | x & 15;
    }

    /**
     * Passing null only reads, TRUE sets and FALSE clears; the previous bit is returned. Data is
     * written only when a bit changes, and the key is dropped once no bits remain.
     */
    private boolean flag(Block block, Boolean value) {
        PersistentDataContainer pdc = block.getChunk().getPersistentDataContainer();
        byte[] bytes = pdc.get(key, PersistentDataType.BYTE_ARRAY);
        // Reading or clearing a chunk without data creates none.
        if (bytes == null && !Boolean.TRUE.equals(value)) return false;
        int minY = BukkitCompat.minY(block.getWorld());
        int index = index(block.getX(), block.getY(), block.getZ(), minY);
        BitSet bits = bytes == null ? new BitSet() : BitSet.valueOf(bytes);
        boolean old = bits.get(index);
        if (value != null && old != value) {
            bits.set(index, value);
            if (bits.isEmpty()) pdc.remove(key);
            else pdc.set(key, PersistentDataType.BYTE_ARRAY, bits.toByteArray());
        }
        return old;
    }

    boolean contains(Block block) { return flag(block, null); }
    boolean remove(Block block) { return flag(block, false); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void place(BlockPlaceEvent event) {
        if (event.canBuild() && isOre(event.getBlockPlaced().getType())) flag(event.getBlockPlaced(), true);
    }

    private void blast(List<Block> blocks) {
        // Clearing an unmarked ore changes nothing, so every exploded ore can be cleared without
        // checking it first.
        for (Block block : blocks) if (isOre(block.getType())) remove(block);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void blast(EntityExplodeEvent event) { blast(event.blockList()); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void blast(BlockExplodeEvent event) { blast(event.blockList()); }

    private void move(List<Block> blocks, BlockFace direction) {
        // All marks are cleared before any are set; otherwise, in a row of marked ores, clearing a
        // later source block would erase the mark just moved onto it.
        List<Block> ores = blocks.stream().filter(block -> isOre(block.getType()) && contains(block)).toList();
        ores.forEach(this::remove);
        for (Block block : ores) flag(block.getRelative(direction), true);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void push(BlockPistonExtendEvent event) { move(event.getBlocks(), event.getDirection()); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void pull(BlockPistonRetractEvent event) { move(event.getBlocks(), event.getDirection()); }
}
