package org.bukkit.event.inventory;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for an event of a player acting on an open inventory, which can be cancelled.
 */
public abstract class InventoryInteractEvent extends Event implements Cancellable {

    private final InventoryView view;
    private boolean cancelled;

    protected InventoryInteractEvent(InventoryView view) {
        this.view = view;
    }

    public InventoryView getView() {
        return view;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
