// Stand-in for the game's MinecraftServer: its player list and its single level.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public final class MinecraftServer {
    private final PlayerList players = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this, "minecraft:overworld");

    public PlayerList getPlayerList() {
        return players;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
