// Stand-in for the game's ServerPlayer: an offline-mode player with a game mode, an operator flag
// and a chat inbox the host prints.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.function.Consumer;

public final class ServerPlayer extends Entity {
    private final String name;
    private final UUID id;
    private final boolean op;
    private final Consumer<Component> inbox;
    private GameType mode = GameType.SURVIVAL;

    public ServerPlayer(String name, boolean op, Consumer<Component> inbox) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.inbox = inbox;
    }

    public UUID getUUID() {
        return id;
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean isCreative() {
        return mode == GameType.CREATIVE;
    }

    public boolean isSpectator() {
        return mode == GameType.SPECTATOR;
    }

    public void setGameMode(GameType mode) {
        this.mode = mode;
    }

    /** Operators get level 4, other players level 0. */
    public PermissionSet permissions() {
        return new PermissionSet(op ? 4 : 0);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        // The overlay flag is ignored, whereas in the game true shows the message above the hotbar
        // instead of in chat.
        inbox.accept(message);
    }
}
