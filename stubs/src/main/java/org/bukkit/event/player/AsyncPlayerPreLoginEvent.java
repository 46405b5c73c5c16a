// Stand-in for the Paper server API's AsyncPlayerPreLoginEvent.
package org.bukkit.event.player;

import java.util.UUID;

import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

    private final String name;
    private final UUID id;
    private Result result = Result.ALLOWED;
    private String message = "";

    /**
     * Unlike Paper's event, this stub takes no address and has no getAddress.
     */
    public AsyncPlayerPreLoginEvent(String name, UUID id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Result getLoginResult() {
        return result;
    }

    public String getKickMessage() {
        return message;
    }

    public void disallow(Result result, String message) {
        this.result = result;
        this.message = message;
    }

    public void allow() {
        result = Result.ALLOWED;
        message = "";
    }
}
