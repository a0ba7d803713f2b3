package org.bukkit;

/**
 * Stand-in for Bukkit's materials: only those that EzSkills asks for.
 */
public enum Material {
    BOOK, OAK_LOG, IRON_PICKAXE, FISHING_ROD, IRON_SWORD;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
