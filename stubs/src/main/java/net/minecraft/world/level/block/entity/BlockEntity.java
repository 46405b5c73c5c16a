// Stand-in for the game's BlockEntity: only named by the block break event; the host passes none.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
