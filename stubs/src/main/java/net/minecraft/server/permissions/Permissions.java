// Stand-in for the game's permission constants: only the gamemaster command permission.
package net.minecraft.server.permissions;

public final class Permissions {
    public static final Permission COMMANDS_GAMEMASTER = new Permission("commands/gamemaster", 2);

    private Permissions() {
    }
}
