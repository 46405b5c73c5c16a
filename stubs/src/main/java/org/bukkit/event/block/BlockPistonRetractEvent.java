// Stand-in for the Paper server API's BlockPistonRetractEvent.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.CancellableEvent;

public class BlockPistonRetractEvent extends CancellableEvent {
    private final List<Block> blocks;
    private final BlockFace direction;

    public BlockPistonRetractEvent(List<Block> blocks, BlockFace direction) {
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
