// Stand-in for the Bukkit API: runs tasks on the stand-in server's ticks; a delay or period under one tick counts as one.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.Plugin;
import standin.StandInServer;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    /** Runs one server tick; tasks scheduled during it run from the next one. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (task.isCancelled() || task.nextTick > currentTick) continue;
            try {
                task.task.run();
            } catch (RuntimeException e) {
                StandInServer.show("[server] Task threw " + e);
            }
            if (task.period < 0) task.cancel();
            else task.nextTick += Math.max(1, task.period);
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
