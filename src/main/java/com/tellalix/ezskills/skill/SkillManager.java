/*
 * Keeps each player's skill profile in memory, computes experience thresholds and level-ups, and
 * hands storage reads and writes to one background daemon thread through a blocking queue. The
 * first lookup of a player inserts an empty placeholder and queues a load, whose future stays in
 * loadingProfiles until the worker replaces or removes that placeholder. Public getters and
 * mutators wait on that future, so they can block the calling thread until the load finishes. Each
 * change queues a save of the whole profile; saveAll and shutdown drain the queue on the caller's
 * thread, then write every cached profile in one batch.
 */
package com.tellalix.ezskills.skill;

import com.tellalix.ezskills.EzSkills;
import com.tellalix.ezskills.api.event.SkillLevelUpEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class SkillManager {

    private final EzSkills plugin;
    private final SkillStorage storage;
    /**
     * Cached profiles, which may still be empty placeholders while their load is pending.
     */
    private final Map<UUID, SkillProfile> profiles = new ConcurrentHashMap<>();
    /**
     * One future per player whose load is queued but not finished; computeIfAbsent keeps it to one
     * pending load per player.
     */
    private final Map<UUID, CompletableFuture<SkillProfile>> loadingProfiles = new ConcurrentHashMap<>();
    private final BlockingQueue<StorageRequest> requestQueue = new LinkedBlockingQueue<>();
    private final Thread workerThread;
    /**
     * Volatile because shutdown writes it on another thread while the worker loop reads it.
     */
    private volatile boolean running = true;

    public SkillManager(EzSkills plugin, SkillStorage storage) {
        this.plugin = plugin;
        this.storage = storage;
        // As a daemon thread it alone does not keep the JVM alive; shutdown still joins it so
        // queued work can finish.
        this.workerThread = new Thread(this::processQueue, "EzSkills-StorageWorker");
        this.workerThread.setDaemon(true);
        this.workerThread.start();
    }

    /**
     * Never returns null: it returns the cached profile, or installs an empty placeholder and
     * queues its load. When two threads race, putIfAbsent lets only the winner queue a load, and
     * both get the same object.
     */
    private SkillProfile getProfile(UUID playerId) {
        SkillProfile existing = profiles.get(playerId);
        if (existing != null) {
            return existing;
        }

        SkillProfile placeholder = new SkillProfile();
        SkillProfile raced = profiles.putIfAbsent(playerId, placeholder);
        if (raced != null) {
            return raced;
        }

        queueLoad(playerId);
        return placeholder;
    }

    /**
     * Blocks on the pending load, if any, then rereads the map, because the worker may have
     * swapped the placeholder for the loaded profile. If the load failed, the worker removed the
     * entry and completed the future with an empty profile, and the caller gets that detached
     * empty profile.
     */
    private SkillProfile awaitProfile(UUID playerId) {
        SkillProfile profile = getProfile(playerId);
        // If the load already finished, the future is gone and the map already holds the loaded
        // profile.
        CompletableFuture<SkillProfile> future = loadingProfiles.get(playerId);
        if (future != null) {
            try {
                profile = future.get();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                plugin.getLogger().log(Level.SEVERE, "Interrupted while loading profile for " + playerId, exception);
            } catch (Exception exception) {
                plugin.getLogger().log(Level.SEVERE, "Failed to load profile for " + playerId, exception);
            }
        }
        return profiles.getOrDefault(playerId, profile);
    }

    public void preloadProfile(UUID playerId) {
        getProfile(playerId);
    }

    /**
     * Writes on the caller's thread and bypasses the queue. A profile whose load is still pending
     * is dropped without saving, so an empty placeholder cannot overwrite stored data.
     */
    public void unloadProfile(UUID playerId) {
        SkillProfile profile = profiles.remove(playerId);
        if (profile != null && !loadingProfiles.containsKey(playerId)) {
            storage.save(playerId, profile);
        }
    }

    public int getLevel(UUID playerId, SkillType skillType) {
        SkillProfile profile = awaitProfile(playerId);
        return profile.getProgress(skillType).getLevel();
    }

    public double getExperience(UUID playerId, SkillType skillType) {
        SkillProfile profile = awaitProfile(playerId);
        return profile.getProgress(skillType).getExperience();
    }

    public SkillProgress getProgress(UUID playerId, SkillType skillType) {
        SkillProfile profile = awaitProfile(playerId);
        return profile.getProgress(skillType);
    }

    public double getExperienceRequiredForNextLevel(SkillType skillType, int currentLevel) {
        return experienceRequiredForNextLevel(skillType, currentLevel);
    }

    public double getExperienceToNextLevel(UUID playerId, SkillType skillType) {
        SkillProfile profile = awaitProfile(playerId);
        SkillProgress progress = profile.getProgress(skillType);
        double required = experienceRequiredForNextLevel(skillType, progress.getLevel());
        // Clamped at zero: with base 100, level 0 and 120 experience the result is 0, not -20.
        return Math.max(required - progress.getExperience(), 0D);
    }

    /**
     * Non-positive amounts are ignored, and experience carries over across levels. With base 100
     * and multiplier 1.2, a level-0 skill gaining 250 spends 100 to reach level 1, then 120 to
     * reach level 2, leaving 30 toward the next 144.
     */
    public void addExperience(UUID playerId, SkillType skillType, double amount) {
        if (amount <= 0) {
            return;
        }
        SkillProfile profile = awaitProfile(playerId);
        SkillProgress progress = profile.getProgress(skillType);
        progress.setExperience(progress.getExperience() + amount);
        Player player = Bukkit.getPlayer(playerId);
        boolean leveledUp = false;

        // The threshold is recomputed on each pass because it grows with the level.
        while (progress.getExperience() >= experienceRequiredForNextLevel(skillType, progress.getLevel())) {
            double required = experienceRequiredForNextLevel(skillType, progress.getLevel());
            progress.setExperience(progress.getExperience() - required);
            progress.setLevel(progress.getLevel() + 1);
            leveledUp = true;
            if (player != null) {
                // One event fires per level gained, carrying the new level, while the chat message
                // below is sent once, for the final level.
                Bukkit.getPluginManager().callEvent(new SkillLevelUpEvent(player, skillType, progress.getLevel()));
            }
        }

        // Queued even without a level-up, since the experience changed.
        queueSave(playerId);

        if (leveledUp && player != null) {
            player.sendMessage("§aYour " + skillType.name().toLowerCase().replace('_', ' ') + " skill increased to level " + progress.getLevel() + "!");
        }
    }

    public void setLevel(UUID playerId, SkillType skillType, int level) {
        SkillProfile profile = awaitProfile(playerId);
        SkillProgress progress = profile.getProgress(skillType);
        // Negative levels are clamped to 0, and experience resets to zero.
        progress.setLevel(Math.max(level, 0));
        progress.setExperience(0);
        queueSave(playerId);

        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            player.sendMessage("§eYour " + skillType.name().toLowerCase().replace('_', ' ') + " skill level is now " + progress.getLevel() + ".");
        }
    }

    /**
     * Reads skills.<lower-case enum name>.base-exp-to-level and .level-multiplier from the config
     * on every call rather than caching them. The result is base × multiplier^level with the
     * multiplier floored at 1, so level 3 needs 100 × 1.2^3 = 172.8 with the defaults.
     */
    private double experienceRequiredForNextLevel(SkillType skillType, int currentLevel) {
        String path = "skills." + skillType.name().toLowerCase();
        double base = plugin.getConfig().getDouble(path + ".base-exp-to-level", 100D);
        double multiplier = plugin.getConfig().getDouble(path + ".level-multiplier", 1.2D);
        if (multiplier < 1D) {
            multiplier = 1D;
        }
        return base * Math.pow(multiplier, Math.max(currentLevel, 0));
    }

    /**
     * Runs any queued requests on the caller's thread first, then writes every cached profile in
     * one storage call.
     */
    public void saveAll() {
        drainQueueSynchronously();
        storage.saveProfiles(profiles);
    }

    public void shutdown() {
        running = false;
        // The interrupt wakes the worker from its 250 ms poll so it sees running as false
        // promptly.
        workerThread.interrupt();
        try {
            // Waits at most five seconds for the worker, then saves everything left on this
            // thread.
            workerThread.join(TimeUnit.SECONDS.toMillis(5));
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            plugin.getLogger().log(Level.SEVERE, "Interrupted while shutting down storage worker", exception);
        }
        saveAll();
    }

    /**
     * The SaveRequest holds the profile object itself, so it writes whatever state that profile
     * has when the request runs. Nothing is queued for a player who is no longer cached.
     */
    private void queueSave(UUID playerId) {
        SkillProfile profile = profiles.get(playerId);
        if (profile == null) {
            return;
        }
        enqueue(new SaveRequest(playerId, profile));
    }

    private void queueLoad(UUID playerId) {
        loadingProfiles.computeIfAbsent(playerId, id -> {
            CompletableFuture<SkillProfile> future = new CompletableFuture<>();
            enqueue(new LoadRequest(id, future));
            return future;
        });
    }

    private void enqueue(StorageRequest request) {
        // offer on an unbounded LinkedBlockingQueue is not expected to fail; the warning covers
        // the false return the interface allows.
        if (!requestQueue.offer(request)) {
            plugin.getLogger().warning("Failed to enqueue storage request for " + request.describe());
        }
    }

    private void processQueue() {
        // Keeps going after running turns false until the queue is empty, so requests queued
        // before shutdown are still processed.
        while (running || !requestQueue.isEmpty()) {
            try {
                StorageRequest request;
                if (running) {
                    // The timed poll lets the loop recheck running at least every 250 ms; once
                    // stopped, a non-blocking poll lets the loop end when the queue empties.
                    request = requestQueue.poll(250L, TimeUnit.MILLISECONDS);
                } else {
                    request = requestQueue.poll();
                }
                if (request == null) {
                    continue;
                }
                request.process(this);
            } catch (InterruptedException interruptedException) {
                // the loop condition decides whether the worker stops
            } catch (Exception exception) {
                // Any other failure is logged and the worker keeps running, so one bad request
                // does not stop the ones after it.
                plugin.getLogger().log(Level.SEVERE, "Unexpected error processing storage request", exception);
            }
        }
    }

    private void drainQueueSynchronously() {
        StorageRequest request;
        while ((request = requestQueue.poll()) != null) {
            try {
                request.process(this);
            } catch (Exception exception) {
                plugin.getLogger().log(Level.SEVERE, "Error while draining storage queue", exception);
            }
        }
    }

    /**
     * A unit of storage work run by the worker or by drainQueueSynchronously; describe labels it
     * in log messages.
     */
    private interface StorageRequest {
        void process(SkillManager manager);

        default String describe() {
            return getClass().getSimpleName();
        }
    }

    private static final class SaveRequest implements StorageRequest {
        private final UUID playerId;
        private final SkillProfile profile;

        private SaveRequest(UUID playerId, SkillProfile profile) {
            this.playerId = playerId;
            this.profile = profile;
        }

        @Override
        public void process(SkillManager manager) {
            manager.storage.save(playerId, profile);
        }

        @Override
        public String describe() {
            return "SaveRequest{" + playerId + "}";
        }
    }

    private static final class LoadRequest implements StorageRequest {
        private final UUID playerId;
        private final CompletableFuture<SkillProfile> future;

        private LoadRequest(UUID playerId, CompletableFuture<SkillProfile> future) {
            this.playerId = playerId;
            this.future = future;
        }

        @Override
        public void process(SkillManager manager) {
            // Exceptions from storage are caught here so the future is always completed and
            // waiters in awaitProfile are released.
            SkillProfile loaded = null;
            try {
                loaded = manager.storage.loadProfile(playerId);
            } catch (Exception exception) {
                manager.plugin.getLogger().log(Level.SEVERE, "Failed to load profile for " + playerId, exception);
            }
            if (loaded == null) {
                // not loaded: keep nothing that a save could write over the stored progress, so the next call loads again
                loaded = new SkillProfile();
                manager.profiles.remove(playerId);
            } else {
                // Replaces the placeholder, so the loaded profile becomes the object that later
                // reads, changes and saves use.
                manager.profiles.put(playerId, loaded);
            }
            // Removes only this request's own future, then completes it, so a waiter woken by
            // complete no longer sees the load as pending.
            manager.loadingProfiles.remove(playerId, future);
            future.complete(loaded);
        }

        @Override
        public String describe() {
            return "LoadRequest{" + playerId + "}";
        }
    }
}
