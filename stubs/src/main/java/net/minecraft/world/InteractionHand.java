// Stand-in for the game's InteractionHand, passed to the block use callback.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
