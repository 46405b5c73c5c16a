// Stand-in for the Paper server API's BlockPistonEvent: the blocks a piston moves and its direction.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.CancellableEvent;

public abstract class BlockPistonEvent extends CancellableEvent {
    private final List<Block> blocks;
    private final BlockFace direction;

    protected BlockPistonEvent(List<Block> blocks, BlockFace direction) {
        this.blocks = List.copyOf(blocks);
        this.direction = direction;
    }

    public List<Block> getBlocks() {
        return blocks;
    }

    public BlockFace getDirection() {
        return direction;
    }
}
