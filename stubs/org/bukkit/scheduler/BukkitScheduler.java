package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's scheduler (not the real API): tasks run on the main thread when the
 * server's tick count reaches them; tick advances it.
 */
public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(Runnable runnable, long nextTick, long period) {
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    /**
     * Runs the task once, delay ticks from now, at least one.
     */
    public void runTaskLater(Plugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, -1);
    }

    /**
     * Runs the task delay ticks from now and then every period ticks.
     */
    public void runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    /**
     * Advances the server by the given number of ticks, running each task as its tick comes.
     */
    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.nextTick == currentTick) {
                    task.runnable.run();
                    if (task.period > 0) {
                        task.nextTick += task.period;
                    } else {
                        tasks.remove(task);
                    }
                }
            }
        }
    }
}
