package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for a Bukkit offline player: a name with its offline-mode UUID.
 */
public class OfflinePlayer {

    private final String name;
    private final UUID uniqueId;

    public OfflinePlayer(String name) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }
}
