/*
 * Bukkit plugin entry point that wires the skill system together and exposes the shared instances
 * through getters. onEnable first settles the storage backend, which comes from the config or
 * falls back to YAML, and then builds SkillManager on that storage. It then creates the ability
 * manager and progress menu, publishes itself to EzSkillsAPI, registers listeners and commands,
 * and starts the ability cleanup task. onDisable undoes this with null guards.
 */
package com.tellalix.ezskills;

import com.tellalix.ezskills.ability.AbilityManager;
import com.tellalix.ezskills.api.EzSkillsAPI;
import com.tellalix.ezskills.command.EzSkillsCommand;
import com.tellalix.ezskills.command.EzSkillsTabCompleter;
import com.tellalix.ezskills.command.SkillsCommand;
import com.tellalix.ezskills.gui.SkillMenuListener;
import com.tellalix.ezskills.gui.SkillProgressMenu;
import com.tellalix.ezskills.skill.MySqlSkillStorage;
import com.tellalix.ezskills.skill.SkillManager;
import com.tellalix.ezskills.skill.SkillProfileListener;
import com.tellalix.ezskills.skill.SkillStorage;
import com.tellalix.ezskills.skill.YamlSkillStorage;

import org.bukkit.plugin.java.JavaPlugin;

public class EzSkills extends JavaPlugin {

    private SkillManager skillManager;
    private AbilityManager abilityManager;
    private SkillStorage storage;
    private SkillProgressMenu skillProgressMenu;

    @Override
    public void onEnable() {
        // Copies the bundled default config only when none exists yet, so createStorage has a
        // storage.type entry to read.
        saveDefaultConfig();
        
        storage = createStorage();
        // A backend whose load returns false is dropped for a new YAML storage, so the storage
        // kept in the field is settled before SkillManager receives it on the next lines.
        if (!storage.load()) {
            getLogger().warning("Failed to initialize configured storage. Falling back to YAML storage.");
            storage = new YamlSkillStorage(this);
            storage.load();
        }
        
        skillManager = new SkillManager(this, storage);
        abilityManager = new AbilityManager(this);
        skillProgressMenu = new SkillProgressMenu(this);
        
        // Initialize API
        EzSkillsAPI.init(this);

        // Both listeners get the same manager and menu instances that the getters and commands
        // use, so all of them share one state.
        getServer().getPluginManager().registerEvents(new SkillProfileListener(skillManager), this);
        getServer().getPluginManager().registerEvents(new SkillMenuListener(skillProgressMenu), this);

        // Bukkit's getCommand returns null for commands not declared in plugin.yml, so each
        // registration is skipped rather than failing when the command is absent.
        if (getCommand("ezskills") != null) {
            EzSkillsCommand command = new EzSkillsCommand(this);
            getCommand("ezskills").setExecutor(command);
            getCommand("ezskills").setTabCompleter(new EzSkillsTabCompleter());
        }

        if (getCommand("skills") != null) {
            getCommand("skills").setExecutor(new SkillsCommand(skillProgressMenu));
        }

        // Start ability cleanup task
        abilityManager.startCleanupTask();
    }

    @Override
    public void onDisable() {
        // The fields are still null if onEnable did not reach their assignment, hence each guard.
        if (abilityManager != null) {
            abilityManager.stopCleanupTask();
        }
        if (skillManager != null) {
            skillManager.shutdown();
        }
        // Storage is closed after the manager that was built on it has been shut down.
        if (storage != null) {
            storage.close();
        }
        EzSkillsAPI.shutdown();
    }

    public SkillManager getSkillManager() {
        return skillManager;
    }

    public AbilityManager getAbilityManager() {
        return abilityManager;
    }

    public SkillStorage getStorage() {
        return storage;
    }

    public SkillProgressMenu getSkillProgressMenu() {
        return skillProgressMenu;
    }

    /**
     * Reads storage.type, which defaults to yaml, and matches it case-insensitively: "MySQL" gives
     * MySqlSkillStorage, "yaml" gives YAML silently, and any other value such as "sqlite" logs a
     * warning and still gives YAML.
     */
    private SkillStorage createStorage() {
        String type = getConfig().getString("storage.type", "yaml");
        if (type != null && type.equalsIgnoreCase("mysql")) {
            return new MySqlSkillStorage(this);
        }
        if (type != null && !type.equalsIgnoreCase("yaml")) {
            getLogger().warning("Unknown storage type '" + type + "'. Falling back to YAML storage.");
        }
        return new YamlSkillStorage(this);
    }
}
