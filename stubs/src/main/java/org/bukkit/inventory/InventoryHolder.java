package org.bukkit.inventory;

/**
 * Stand-in for something that holds an inventory.
 */
public interface InventoryHolder {

    Inventory getInventory();
}
