// Stand-in for the Paper server API's EntityScheduler: runs tasks for one player on the shared tick queue.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class EntityScheduler {
    private final Player player;

    public EntityScheduler(Player player) {
        this.player = player;
    }

    /** Runs the task after the delay, or retired instead when the player has gone offline by then. */
    public ScheduledTask runDelayed(Plugin plugin, Consumer<ScheduledTask> task, Runnable retired, long delay) {
        if (!player.isOnline()) return null;
        ScheduledTask handle = new ScheduledTask(plugin);
        handle.task = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (player.isOnline()) task.accept(handle);
            else if (retired != null) retired.run();
        }, delay);
        return handle;
    }
}
