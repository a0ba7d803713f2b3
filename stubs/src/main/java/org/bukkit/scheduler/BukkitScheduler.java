package org.bukkit.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's scheduler: runs tasks on one server thread, a tick being 50 ms.
 */
public class BukkitScheduler {

    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "Server thread");
        thread.setDaemon(true);
        return thread;
    });

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A throwing task stops repeating silently; Bukkit logs it and keeps running it.
        ScheduledFuture<?> future = EXECUTOR.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }
}
