package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for Bukkit's InventoryClickEvent.
 */
public class InventoryClickEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Unlike Bukkit's, holds no slot or click.
     */
    public InventoryClickEvent(InventoryView view) {
        super(view);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
