// Stand-in for the game's command Permission: a name and the operator level it needs.
package net.minecraft.server.permissions;

public record Permission(String name, int level) {
}
