package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Stand-in for Bukkit's PlayerQuitEvent.
 */
public class PlayerQuitEvent extends PlayerEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Unlike Bukkit's, holds no quit message.
     */
    public PlayerQuitEvent(Player player) {
        super(player);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
