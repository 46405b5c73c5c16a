// Stand-in for the game's Entity: the base of the command source's entity.
package net.minecraft.world.entity;

public abstract class Entity {
}
