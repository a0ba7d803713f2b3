package org.bukkit.scheduler;

/**
 * Stand-in for a scheduled task.
 */
public interface BukkitTask {

    /**
     * Only cancel is declared here; Bukkit's BukkitTask also declares getTaskId.
     */
    void cancel();
}
