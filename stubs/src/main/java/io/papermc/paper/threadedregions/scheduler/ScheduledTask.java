// Stand-in for the Paper server API's region-scheduler ScheduledTask: a handle over a queued task.
package io.papermc.paper.threadedregions.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

public class ScheduledTask {
    private final Plugin owner;
    BukkitTask task;

    ScheduledTask(Plugin owner) {
        this.owner = owner;
    }

    public Plugin getOwningPlugin() {
        return owner;
    }

    public void cancel() {
        if (task != null) task.cancel();
    }

    public boolean isCancelled() {
        return task != null && task.isCancelled();
    }
}
