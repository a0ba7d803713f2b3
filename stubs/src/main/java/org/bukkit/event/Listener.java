package org.bukkit.event;

/**
 * Stand-in for Bukkit's listener marker.
 */
public interface Listener {
}
