/*
 * Runs work on the right thread for the server type: on Folia a player's task goes through that
 * player's own scheduler, elsewhere through the main scheduler.
 */
package fr.valrirex.neoantixray;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

final class Threads {
    static final boolean FOLIA = available("io.papermc.paper.threadedregions.RegionizedServer");

    private Threads() {
    }

    static boolean available(String type) {
        try {
            Class.forName(type, false, Threads.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError missing) {
            return false;
        }
    }

    /** Runs task for player after delay ticks (at least one). */
    static void player(Plugin plugin, Player player, long delay, Runnable task) {
        if (FOLIA) player.getScheduler().runDelayed(plugin, scheduled -> task.run(), null, Math.max(1L, delay));
        else Bukkit.getScheduler().runTaskLater(plugin, task, Math.max(1L, delay));
    }
}
