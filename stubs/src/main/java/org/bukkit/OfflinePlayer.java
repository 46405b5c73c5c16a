// Stand-in for the Paper server API's OfflinePlayer: only the members NeoAntiXray calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();
}
