// Stand-in for the game's CommandBuildContext: only passed along to command registration.
package net.minecraft.commands;

public final class CommandBuildContext {
}
