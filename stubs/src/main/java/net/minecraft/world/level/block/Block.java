// Stand-in for the game's Block: a block kind with one default state and an occlusion flag.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final boolean occludes;
    private final BlockState state;

    public Block(boolean occludes) {
        this.occludes = occludes;
        this.state = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return state;
    }

    public boolean occludes() {
        return occludes;
    }
}
