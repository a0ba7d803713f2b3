/*
 * Cancels clicks and drags in any view whose top inventory belongs to a skills menu, so the menu
 * items cannot be moved or taken.
 */
package com.tellalix.ezskills.gui;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/**
 * Ensures the skills menu cannot be modified by the player.
 */
public class SkillMenuListener implements Listener {

    private final SkillProgressMenu menu;

    public SkillMenuListener(SkillProgressMenu menu) {
        this.menu = menu;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only the top inventory is checked, so while the menu is open, clicks in the player's own
        // lower inventory are cancelled too.
        if (menu.isMenuInventory(event.getView().getTopInventory())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (menu.isMenuInventory(event.getView().getTopInventory())) {
            event.setCancelled(true);
        }
    }
}
