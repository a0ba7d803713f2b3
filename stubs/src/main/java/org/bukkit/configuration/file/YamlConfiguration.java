package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for Bukkit's YAML configuration, read and written through SnakeYAML.
 */
public class YamlConfiguration extends FileConfiguration {

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                // YAML whose top level is not a map is ignored silently; Bukkit reports it as an
                // invalid configuration.
                if (yaml().load(reader) instanceof Map<?, ?> map) {
                    config.values.putAll((Map<String, Object>) map);
                }
            } catch (IOException | YAMLException exception) {
                Logger.getLogger("Server").log(Level.SEVERE, "Cannot load " + file, exception);
            }
        }
        return config;
    }

    @Override
    public String saveToString() {
        return yaml().dump(values);
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }
}
