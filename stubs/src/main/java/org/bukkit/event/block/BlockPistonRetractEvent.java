// Stand-in for the Paper server API's BlockPistonRetractEvent.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonRetractEvent extends BlockPistonEvent {
    public BlockPistonRetractEvent(List<Block> blocks, BlockFace direction) {
        super(blocks, direction);
    }
}
