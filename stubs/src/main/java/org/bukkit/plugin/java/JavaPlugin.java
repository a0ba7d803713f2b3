package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Stand-in for Bukkit's JavaPlugin: a plug-in's data folder, config.yml, logger and commands.
 */
public abstract class JavaPlugin {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private Server server;
    private Map<String, Object> description;
    private URLClassLoader loader;
    private File dataFolder;
    private FileConfiguration config;

    /**
     * Called by the server that loaded the plug-in, before it is enabled.
     */
    public final void init(Server server, Map<String, Object> description, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.loader = loader;
        this.dataFolder = new File(server.getPluginsFolder(), getName());
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return String.valueOf(description.get("name"));
    }

    public Map<String, Object> getDescription() {
        return description;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return Logger.getLogger(getName());
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Only the file on disk is read; Bukkit also sets the jar's config.yml as defaults, so
        // missing keys fall back to it there.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        URL resource = loader.findResource("config.yml");
        // A jar without config.yml is skipped quietly; Bukkit throws an IllegalArgumentException
        // for it.
        if (file.exists() || resource == null) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, file.toPath());
        } catch (IOException exception) {
            getLogger().log(Level.SEVERE, "Could not save config.yml to " + file, exception);
        }
    }

    public PluginCommand getCommand(String name) {
        if (!(description.get("commands") instanceof Map<?, ?> declared) || !declared.containsKey(name)) {
            return null;
        }
        return commands.computeIfAbsent(name, PluginCommand::new);
    }
}
