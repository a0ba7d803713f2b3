package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for a Bukkit player on the stand-in server.
 */
public class Player extends OfflinePlayer implements CommandSender {

    private final Server server;
    private InventoryView openInventory;

    public Player(Server server, String name) {
        super(name);
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.print(getName(), message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        server.show(this, inventory);
        return openInventory;
    }

    /**
     * Null until an inventory is opened; in Bukkit a player always has an open view.
     */
    public InventoryView getOpenInventory() {
        return openInventory;
    }
}
