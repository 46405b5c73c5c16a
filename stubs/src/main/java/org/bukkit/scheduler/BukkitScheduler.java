// Stand-in for the Paper server API's BukkitScheduler: a real tick queue the host advances.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final PriorityQueue<BukkitTask> queue = new PriorityQueue<>(
            Comparator.comparingLong((BukkitTask t) -> t.due).thenComparingInt(BukkitTask::getTaskId));
    private long tick;
    private int nextId = 1;

    public synchronized BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskLater(plugin, task, 0L);
    }

    /** A delay below one tick still waits for the next tick. */
    public synchronized BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return add(plugin, task, delay, -1L);
    }

    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return add(plugin, task, delay, Math.max(1L, period));
    }

    private BukkitTask add(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask entry = new BukkitTask(nextId++, plugin, task, tick + Math.max(1L, delay), period);
        queue.add(entry);
        return entry;
    }

    public synchronized void cancelTasks(Plugin plugin) {
        queue.removeIf(t -> t.getOwner() == plugin);
    }

    public synchronized long getCurrentTick() {
        return tick;
    }

    /** Advances one tick and runs every task due by then, in due order; a task's own follow-ups wait for later ticks. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            tick++;
            while (!queue.isEmpty() && queue.peek().due <= tick) due.add(queue.poll());
        }
        for (BukkitTask task : due) {
            if (task.isCancelled()) continue;
            try {
                task.body.run();
            } catch (RuntimeException failure) {
                task.getOwner().getLogger().log(Level.WARNING, "Task " + task.getTaskId() + " failed", failure);
            }
            if (task.period > 0 && !task.isCancelled()) {
                synchronized (this) {
                    task.due = tick + task.period;
                    queue.add(task);
                }
            }
        }
    }
}
