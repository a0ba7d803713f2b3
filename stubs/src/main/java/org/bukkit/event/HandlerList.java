package org.bukkit.event;

/**
 * Stand-in for Bukkit's handler list. The stand-in PluginManager keeps the registered handlers itself.
 */
public class HandlerList {
}
