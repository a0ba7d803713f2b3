/*
 * Admin command that reads and changes player skill data and drives abilities. onCommand checks
 * the ezskills.admin permission first, then routes the lowercased first argument to a handler.
 * Each handler checks its own argument count and parses names and numbers before it calls the
 * skill or ability manager from the plugin. Skill commands accept players by name whether or not
 * they are online, while ability commands need the target online. Every path returns true, so
 * Bukkit never prints the plugin.yml usage text; usage is sent by hand instead.
 */
package com.tellalix.ezskills.command;

import com.tellalix.ezskills.EzSkills;
import com.tellalix.ezskills.ability.AbilityType;
import com.tellalix.ezskills.skill.SkillType;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class EzSkillsCommand implements CommandExecutor {

    private final EzSkills plugin;

    public EzSkillsCommand(EzSkills plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Permission is checked before anything else, so an unauthorised sender never sees usage
        // and never reaches a handler.
        if (!sender.hasPermission("ezskills.admin")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender, label);
            return true;
        }

        // Matching is case-insensitive, so "AddXP" and "addxp" both go to handleAddXp; unknown
        // words fall through to the usage list.
        switch (args[0].toLowerCase()) {
            case "get" -> handleGet(sender, args);
            case "addxp" -> handleAddXp(sender, args);
            case "setlevel" -> handleSetLevel(sender, args);
            case "ability" -> handleAbility(sender, args);
            case "reload" -> {
                // Only the plugin configuration is reloaded here; nothing in this branch refreshes
                // manager state.
                plugin.reloadConfig();
                sender.sendMessage("§aEzSkills configuration reloaded.");
            }
            default -> sendUsage(sender, label);
        }
        return true;
    }

    /**
     * Arguments are get, player name and skill; anything after the third argument is ignored.
     */
    private void handleGet(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /ezskills get <player> <skill>");
            return;
        }
        // Lookup by name returns an OfflinePlayer even for players who are not online, so stats
        // can be read for absent players.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        SkillType skill = SkillType.fromName(args[2]);
        if (skill == null) {
            sender.sendMessage("§cUnknown skill: " + args[2]);
            return;
        }
        int level = plugin.getSkillManager().getLevel(target.getUniqueId(), skill);
        double xp = plugin.getSkillManager().getExperience(target.getUniqueId(), skill);
        sender.sendMessage("§e" + target.getName() + "§7 has §b" + skill.name() + "§7 level §a" + level + "§7 (" + xp + " xp).");
    }

    private void handleAddXp(CommandSender sender, String[] args) {
        if (args.length < 4) {
            sender.sendMessage("§cUsage: /ezskills addxp <player> <skill> <amount>");
            return;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        SkillType skill = SkillType.fromName(args[2]);
        if (skill == null) {
            sender.sendMessage("§cUnknown skill: " + args[2]);
            return;
        }
        double amount;
        try {
            // Any text that Double.parseDouble accepts is passed on unchanged, including negative
            // and fractional amounts; for example, "-2.5" becomes -2.5.
            amount = Double.parseDouble(args[3]);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cAmount must be a number.");
            return;
        }
        plugin.getSkillManager().addExperience(target.getUniqueId(), skill, amount);
        sender.sendMessage("§aAdded " + amount + " xp to " + target.getName() + " for skill " + skill.name() + ".");
    }

    private void handleSetLevel(CommandSender sender, String[] args) {
        if (args.length < 4) {
            sender.sendMessage("§cUsage: /ezskills setlevel <player> <skill> <level>");
            return;
        }
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        SkillType skill = SkillType.fromName(args[2]);
        if (skill == null) {
            sender.sendMessage("§cUnknown skill: " + args[2]);
            return;
        }
        int level;
        try {
            // Only whole numbers parse, so "5.0" fails with the message below, while a negative
            // such as "-1" is passed to setLevel as it is.
            level = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cLevel must be a whole number.");
            return;
        }
        plugin.getSkillManager().setLevel(target.getUniqueId(), skill, level);
        sender.sendMessage("§aSet " + target.getName() + "'s " + skill.name() + " level to " + level + ".");
    }

    private void handleAbility(CommandSender sender, String[] args) {
        if (args.length < 4) {
            sender.sendMessage("§cUsage: /ezskills ability <player> <ability> <prepare|activate|deactivate>");
            return;
        }
        // getPlayerExact needs the full name of an online player, so abilities can only be managed
        // for players who are online.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            sender.sendMessage("§cThat player must be online to manage abilities.");
            return;
        }
        AbilityType ability = AbilityType.fromName(args[2]);
        if (ability == null) {
            sender.sendMessage("§cUnknown ability: " + args[2]);
            return;
        }
        // The fourth argument picks the action; the confirmation is sent after the manager call
        // returns, whatever that call did.
        switch (args[3].toLowerCase()) {
            case "prepare" -> {
                plugin.getAbilityManager().prepareAbility(target, ability);
                sender.sendMessage("§aPrepared ability " + ability.name() + " for " + target.getName() + ".");
            }
            case "activate" -> {
                plugin.getAbilityManager().activateAbility(target, ability);
                sender.sendMessage("§aActivated ability " + ability.name() + " for " + target.getName() + ".");
            }
            case "deactivate" -> {
                plugin.getAbilityManager().deactivateAbility(target, ability);
                sender.sendMessage("§aDeactivated ability " + ability.name() + " for " + target.getName() + ".");
            }
            default -> sender.sendMessage("§cUsage: /ezskills ability <player> <ability> <prepare|activate|deactivate>");
        }
    }

    /**
     * Usage lines reuse the alias the sender typed, so a command run through an alias shows that
     * alias.
     */
    private void sendUsage(CommandSender sender, String label) {
        sender.sendMessage("§eUsage:");
        sender.sendMessage("§7/" + label + " get <player> <skill>");
        sender.sendMessage("§7/" + label + " addxp <player> <skill> <amount>");
        sender.sendMessage("§7/" + label + " setlevel <player> <skill> <level>");
        sender.sendMessage("§7/" + label + " ability <player> <ability> <prepare|activate|deactivate>");
        sender.sendMessage("§7/" + label + " reload");
    }
}
