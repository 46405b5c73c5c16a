// Stand-in for the game's CommandSourceStack: who runs a command (a player or the console), their
// permissions, and where replies go.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

import java.util.function.Consumer;
import java.util.function.Supplier;

public final class CommandSourceStack {
    private final String name;
    private final Entity entity;
    private final PermissionSet permissions;
    private final Consumer<Component> output;

    public CommandSourceStack(String name, Entity entity, PermissionSet permissions, Consumer<Component> output) {
        this.name = name;
        this.entity = entity;
        this.permissions = permissions;
        this.output = output;
    }

    public String getTextName() {
        return name;
    }

    /** Null for the console. */
    public Entity getEntity() {
        return entity;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        output.accept(message.get());
    }
}
