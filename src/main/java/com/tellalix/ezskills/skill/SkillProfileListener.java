/*
 * Ties player connection events to SkillManager: joining preloads the player's skill profile by
 * UUID, while quitting or being kicked unloads it.
 */
package com.tellalix.ezskills.skill;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SkillProfileListener implements Listener {

    private final SkillManager skillManager;

    public SkillProfileListener(SkillManager skillManager) {
        this.skillManager = skillManager;
    }

    /**
     * MONITOR priority runs this after handlers at other priorities for the same event.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerQuit(PlayerQuitEvent event) {
        skillManager.unloadProfile(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerKick(PlayerKickEvent event) {
        skillManager.unloadProfile(event.getPlayer().getUniqueId());
    }

    /**
     * Uses the default NORMAL priority, unlike the two unload handlers.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        skillManager.preloadProfile(event.getPlayer().getUniqueId());
    }

}
