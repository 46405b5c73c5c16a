// Stand-in for the Paper server API's BlockPistonExtendEvent.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonExtendEvent extends BlockPistonEvent {
    public BlockPistonExtendEvent(List<Block> blocks, BlockFace direction) {
        super(blocks, direction);
    }
}
