package org.bukkit.inventory;

/**
 * Stand-in for the inventory that a player has open.
 */
public class InventoryView {

    private final Inventory topInventory;

    public InventoryView(Inventory topInventory) {
        this.topInventory = topInventory;
    }

    public Inventory getTopInventory() {
        return topInventory;
    }
}
