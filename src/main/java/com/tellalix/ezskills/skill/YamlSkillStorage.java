/*
 * Keeps each player's skill levels and experience in one players.yml file under
 * "<uuid>.skills.<SKILL>.level" and ".experience". load creates the file if needed and parses it
 * into one in-memory configuration, which every profile method reaches through configuration().
 * Reads come from that copy; saves change a player's section in memory and then write the whole
 * file back to disk.
 */
package com.tellalix.ezskills.skill;

import com.tellalix.ezskills.EzSkills;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * YAML-backed storage that saves player progression in players.yml.
 */
public class YamlSkillStorage implements SkillStorage {

    private final EzSkills plugin;
    private final File file;
    /**
     * Parsed contents of players.yml, null until load runs; all players' data stays here, so each
     * save writes everyone back.
     */
    private FileConfiguration configuration;

    public YamlSkillStorage(EzSkills plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "players.yml");
    }

    @Override
    public boolean load() {
        // A missing file is created empty, with its parent folders, so a first run starts with no
        // stored players.
        if (!file.exists()) {
            try {
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (IOException exception) {
                plugin.getLogger().severe("Failed to create players.yml: " + exception.getMessage());
                return false;
            }
        }
        configuration = YamlConfiguration.loadConfiguration(file);
        return true;
    }

    /**
     * Loads lazily on first use, so profile methods still work if load was never called.
     */
    private FileConfiguration configuration() {
        if (configuration == null) {
            load();
        }
        return configuration;
    }

    @Override
    public synchronized SkillProfile loadProfile(UUID playerId) {
        FileConfiguration config = configuration();
        SkillProfile profile = new SkillProfile();
        String basePath = playerId.toString() + ".skills";
        ConfigurationSection section = config.getConfigurationSection(basePath);
        if (section != null) {
            // getKeys(false) gives only the direct children, the skill names; names fromName does
            // not know are skipped, and a missing value defaults to zero, so "MINING: {level: 3}"
            // yields level 3 and experience 0.0.
            for (String key : section.getKeys(false)) {
                SkillType type = SkillType.fromName(key);
                if (type == null) {
                    continue;
                }
                SkillProgress progress = profile.getProgress(type);
                progress.setLevel(section.getInt(key + ".level", 0));
                progress.setExperience(section.getDouble(key + ".experience", 0.0D));
            }
        }
        return profile;
    }

    @Override
    public synchronized void save(UUID playerId, SkillProfile profile) {
        FileConfiguration config = configuration();
        String basePath = playerId.toString() + ".skills";
        // Clearing the section first drops skills the profile no longer holds, so the stored entry
        // matches the profile exactly.
        config.set(basePath, null);
        for (Map.Entry<SkillType, SkillProgress> entry : profile.getAll().entrySet()) {
            String key = basePath + "." + entry.getKey().name();
            SkillProgress progress = entry.getValue();
            config.set(key + ".level", progress.getLevel());
            config.set(key + ".experience", progress.getExperience());
        }
        saveFile(config);
    }

    @Override
    public synchronized void saveProfiles(Map<UUID, SkillProfile> profiles) {
        FileConfiguration config = configuration();
        profiles.forEach((uuid, profile) -> {
            String basePath = uuid.toString() + ".skills";
            // Players absent from the map keep their stored data, and the file is written only
            // once after the whole batch.
            config.set(basePath, null);
            for (Map.Entry<SkillType, SkillProgress> entry : profile.getAll().entrySet()) {
                SkillProgress progress = entry.getValue();
                String path = basePath + "." + entry.getKey().name();
                config.set(path + ".level", progress.getLevel());
                config.set(path + ".experience", progress.getExperience());
            }
        });
        saveFile(config);
    }

    private void saveFile(FileConfiguration config) {
        try {
            config.save(file);
        } catch (IOException exception) {
            // Failures are only logged; the changes stay in memory and go to disk with the next
            // successful save.
            plugin.getLogger().severe("Failed to save players.yml: " + exception.getMessage());
        }
    }
}
