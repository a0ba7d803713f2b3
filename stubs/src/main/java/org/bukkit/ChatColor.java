package org.bukkit;

/**
 * Stand-in for Bukkit's chat colours: each one prints as its § code.
 */
public enum ChatColor {
    DARK_GREEN('2'), AQUA('b'), GOLD('6'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
