package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.bukkit.configuration.ConfigurationSection;

/**
 * Stand-in for a configuration that is kept in a file.
 */
public abstract class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public abstract String saveToString();

    public void save(File file) throws IOException {
        // Parent folders aren't created here, unlike Bukkit's save.
        Files.writeString(file.toPath(), saveToString());
    }
}
