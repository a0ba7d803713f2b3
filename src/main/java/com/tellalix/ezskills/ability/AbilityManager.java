/*
 * Keeps each player's ability state in memory and announces changes through Bukkit events. Each
 * public method finds or creates an AbilityState through getState. It then updates the prepared
 * time, active flag or end time and calls the matching prepare, activate or deactivate event.
 * Durations and preparation windows are read from the plugin config for each ability. A repeating
 * scheduler task rechecks every stored entry through isAbilityActive, so entries are checked even
 * when nothing else asks about them.
 */
package com.tellalix.ezskills.ability;

import com.tellalix.ezskills.EzSkills;
import com.tellalix.ezskills.api.event.EzSkillsAbilityActivateEvent;
import com.tellalix.ezskills.api.event.EzSkillsAbilityDeactivateEvent;
import com.tellalix.ezskills.api.event.EzSkillsAbilityPrepareEvent;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class AbilityManager {

    private final EzSkills plugin;
    /**
     * Keyed by player UUID, then by ability. The outer map is concurrent and the inner maps are
     * EnumMaps created on first use. Entries are only ever added here, never removed.
     */
    private final Map<UUID, Map<AbilityType, AbilityState>> states = new ConcurrentHashMap<>();
    private BukkitTask cleanupTask;

    public AbilityManager(EzSkills plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates both map levels on demand, so every caller, including read-only ones such as
     * getPreparedAt, leaves a state entry behind.
     */
    private AbilityState getState(UUID playerId, AbilityType ability) {
        Map<AbilityType, AbilityState> abilityStates =
            states.computeIfAbsent(playerId, id -> new EnumMap<>(AbilityType.class));
        return abilityStates.computeIfAbsent(ability, ignored -> new AbilityState());
    }

    public void prepareAbility(Player player, AbilityType ability) {
        if (player == null || ability == null) {
            return;
        }
        AbilityState state = getState(player.getUniqueId(), ability);
        state.setPreparedAt(System.currentTimeMillis());
        Bukkit.getPluginManager().callEvent(new EzSkillsAbilityPrepareEvent(player, ability));
    }

    public void activateAbility(Player player, AbilityType ability) {
        if (player == null || ability == null) {
            return;
        }
        isAbilityActive(player, ability); // an ability that ran out is deactivated before it starts again
        AbilityState state = getState(player.getUniqueId(), ability);
        long durationMillis = getAbilityDurationMillis(ability);
        state.setActive(true);
        // An end time of 0 means there is no timed end. With the default 10 seconds, activating at
        // time T stores T + 10000.
        state.setActiveUntil(durationMillis > 0 ? System.currentTimeMillis() + durationMillis : 0);
        Bukkit.getPluginManager().callEvent(new EzSkillsAbilityActivateEvent(player, ability));
    }

    public void deactivateAbility(Player player, AbilityType ability) {
        if (player == null || ability == null) {
            return;
        }
        AbilityState state = getState(player.getUniqueId(), ability);
        // This method fires its own deactivate event only if the check still reports the ability
        // as active. The call to isAbilityActive may already have fired one during the check.
        if (isAbilityActive(player, ability)) {
            state.setActive(false);
            state.setActiveUntil(0);
            Bukkit.getPluginManager().callEvent(new EzSkillsAbilityDeactivateEvent(player, ability));
        }
    }

    public boolean isAbilityActive(Player player, AbilityType ability) {
        if (player == null || ability == null) {
            return false;
        }
        AbilityState state = getState(player.getUniqueId(), ability);
        if (state.getActiveUntil() > 0 && !state.isActive()) {
            // it ran out of time just now
            Bukkit.getPluginManager().callEvent(new EzSkillsAbilityDeactivateEvent(player, ability));
        }
        return state.isActive();
    }

    public long getPreparedAt(Player player, AbilityType ability) {
        if (player == null || ability == null) {
            return 0;
        }
        AbilityState state = getState(player.getUniqueId(), ability);
        return state.getPreparedAt();
    }

    private long getAbilityDurationMillis(AbilityType ability) {
        String path = "abilities." + ability.name().toLowerCase() + ".duration-seconds";
        // A missing key gives 10 seconds. Negative values are clamped to 0, which activateAbility
        // stores as no end time.
        long seconds = plugin.getConfig().getLong(path, 10);
        if (seconds < 0) {
            seconds = 0;
        }
        return seconds * 1000;
    }

    public long getPreparationWindowMillis(AbilityType ability) {
        String path = "abilities." + ability.name().toLowerCase() + ".preparation-window-ticks";
        long ticks = plugin.getConfig().getLong(path, 10);
        // Values below 1 fall back to the default of 10, not to 1. At 50 ms per server tick, 10
        // ticks give 500 ms.
        if (ticks < 1) {
            ticks = 10;
        }
        return ticks * 50;
    }

    public void startCleanupTask() {
        stopCleanupTask();
        // Stopping any earlier timer first keeps only one timer running. The new one starts after
        // 20 ticks and repeats every 20 ticks, about once a second.
        cleanupTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            states.forEach((playerId, map) -> map.keySet().forEach(ability -> {
                // Bukkit.getPlayer returns null for offline players, and isAbilityActive returns
                // false on null, so entries for offline players are skipped.
                isAbilityActive(Bukkit.getPlayer(playerId), ability); // triggers expiry logic and its event
            }));
        }, 20L, 20L);
    }

    public void stopCleanupTask() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
    }
}
