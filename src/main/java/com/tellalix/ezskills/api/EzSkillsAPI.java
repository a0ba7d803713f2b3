/*
 * Static facade that resolves skill and ability names to enum types and forwards calls to the
 * plugin instance stored by init and cleared by shutdown. Each Player or OfflinePlayer overload
 * rejects a null player and forwards by UUID. Skill calls fetch the manager through skillManager,
 * so they throw IllegalStateException when the plugin is not initialised. Ability calls instead
 * return false, 0 or do nothing when the plugin or player is null, and so do calls with an unknown
 * name.
 */
package com.tellalix.ezskills.api;

import com.tellalix.ezskills.EzSkills;
import com.tellalix.ezskills.ability.AbilityType;
import com.tellalix.ezskills.skill.SkillManager;
import com.tellalix.ezskills.skill.SkillType;

import java.util.Objects;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public final class EzSkillsAPI {

    /**
     * Non-null only between init and shutdown, which the plugin calls from onEnable and onDisable.
     */
    private static EzSkills plugin;

    private EzSkillsAPI() {
    }

    public static void init(EzSkills instance) {
        plugin = instance;
    }

    public static void shutdown() {
        plugin = null;
    }

    /**
     * Single entry point for skill calls, so an uninitialised API fails loudly here rather than
     * with a NullPointerException.
     */
    private static SkillManager skillManager() {
        if (plugin == null) {
            throw new IllegalStateException("EzSkills plugin is not initialised");
        }
        return plugin.getSkillManager();
    }

    public static int getSkillLevel(org.bukkit.entity.Player player, String skillName) {
        // Throws NullPointerException with the message "player" before the UUID is read.
        Objects.requireNonNull(player, "player");
        return getSkillLevel(player.getUniqueId(), skillName);
    }

    /**
     * An unknown skill name returns 0 before skillManager is reached, so it does not throw even
     * while the plugin is uninitialised.
     */
    public static int getSkillLevel(UUID playerId, String skillName) {
        SkillType type = SkillType.fromName(skillName);
        if (type == null) {
            return 0;
        }
        return skillManager().getLevel(playerId, type);
    }

    public static int getSkillLevel(OfflinePlayer player, String skillName) {
        Objects.requireNonNull(player, "player");
        return getSkillLevel(player.getUniqueId(), skillName);
    }

    public static double getSkillExperience(org.bukkit.entity.Player player, String skillName) {
        Objects.requireNonNull(player, "player");
        return getSkillExperience(player.getUniqueId(), skillName);
    }

    /**
     * Mirrors the level lookup: an unknown name gives 0, widened to 0.0, without touching the
     * plugin.
     */
    public static double getSkillExperience(UUID playerId, String skillName) {
        SkillType type = SkillType.fromName(skillName);
        if (type == null) {
            return 0;
        }
        return skillManager().getExperience(playerId, type);
    }

    public static void addExperience(org.bukkit.entity.Player player, String skillName, double amount) {
        Objects.requireNonNull(player, "player");
        addExperience(player.getUniqueId(), skillName, amount);
    }

    /**
     * The amount is forwarded as given; any range handling is left to SkillManager.addExperience.
     */
    public static void addExperience(UUID playerId, String skillName, double amount) {
        SkillType type = SkillType.fromName(skillName);
        if (type == null) {
            return;
        }
        skillManager().addExperience(playerId, type, amount);
    }

    public static void setSkillLevel(org.bukkit.entity.Player player, String skillName, int level) {
        Objects.requireNonNull(player, "player");
        setSkillLevel(player.getUniqueId(), skillName, level);
    }

    /**
     * The level is passed to SkillManager.setLevel unchecked, and an unknown name makes the call a
     * silent no-op.
     */
    public static void setSkillLevel(UUID playerId, String skillName, int level) {
        SkillType type = SkillType.fromName(skillName);
        if (type == null) {
            return;
        }
        skillManager().setLevel(playerId, type, level);
    }

    public static boolean isAbilityActive(org.bukkit.entity.Player player, String abilityName) {
        // Unlike the skill methods, an uninitialised plugin or a null player yields false here
        // instead of an exception.
        if (plugin == null || player == null) {
            return false;
        }
        AbilityType abilityType = AbilityType.fromName(abilityName);
        if (abilityType == null) {
            return false;
        }
        return plugin.getAbilityManager().isAbilityActive(player, abilityType);
    }

    public static void prepareAbility(org.bukkit.entity.Player player, String abilityName) {
        if (plugin == null || player == null) {
            return;
        }
        AbilityType abilityType = AbilityType.fromName(abilityName);
        if (abilityType == null) {
            return;
        }
        plugin.getAbilityManager().prepareAbility(player, abilityType);
    }

    public static void activateAbility(org.bukkit.entity.Player player, String abilityName) {
        if (plugin == null || player == null) {
            return;
        }
        AbilityType abilityType = AbilityType.fromName(abilityName);
        if (abilityType == null) {
            return;
        }
        plugin.getAbilityManager().activateAbility(player, abilityType);
    }

    public static void deactivateAbility(org.bukkit.entity.Player player, String abilityName) {
        if (plugin == null || player == null) {
            return;
        }
        AbilityType abilityType = AbilityType.fromName(abilityName);
        if (abilityType == null) {
            return;
        }
        plugin.getAbilityManager().deactivateAbility(player, abilityType);
    }

    /**
     * Returns 0 both when uninitialised and for an unknown ability, so a caller cannot tell either
     * case from a real zero-length window.
     */
    public static long getAbilityPreparationWindowMillis(String abilityName) {
        if (plugin == null) {
            return 0;
        }
        AbilityType abilityType = AbilityType.fromName(abilityName);
        if (abilityType == null) {
            return 0;
        }
        return plugin.getAbilityManager().getPreparationWindowMillis(abilityType);
    }

    /**
     * May return null before init or after shutdown.
     */
    public static EzSkills getPlugin() {
        return plugin;
    }

    /**
     * Only re-reads the Bukkit config; the storage chosen in onEnable stays in place, because
     * createStorage runs only there.
     */
    public static void reloadConfig() {
        if (plugin != null) {
            plugin.reloadConfig();
        }
    }
}
