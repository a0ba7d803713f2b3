package org.bukkit.inventory.meta;

import java.util.List;

/**
 * Stand-in for an item's display name and lore.
 */
public class ItemMeta {

    private String displayName;
    /**
     * Lore starts empty here, not null as in Bukkit.
     */
    private List<String> lore = List.of();

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }
}
