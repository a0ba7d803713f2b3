package org.bukkit.event.inventory;

import org.bukkit.event.HandlerList;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for Bukkit's InventoryDragEvent.
 */
public class InventoryDragEvent extends InventoryInteractEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    /**
     * Unlike Bukkit's, holds no dragged slots.
     */
    public InventoryDragEvent(InventoryView view) {
        super(view);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
