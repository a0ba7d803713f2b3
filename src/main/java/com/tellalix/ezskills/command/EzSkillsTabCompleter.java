/*
 * Picks candidates by how many arguments are typed, then keeps those that begin with the last
 * argument, ignoring case. Whether the first argument is ability decides if position three offers
 * ability or skill names and if position four offers the actions.
 */
package com.tellalix.ezskills.command;

import com.tellalix.ezskills.ability.AbilityType;
import com.tellalix.ezskills.skill.SkillType;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes /ezskills: subcommands, online players, skills or abilities, and ability actions.
 */
public class EzSkillsTabCompleter implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("get", "addxp", "setlevel", "ability", "reload");
    private static final List<String> ABILITY_ACTIONS = List.of("prepare", "activate", "deactivate");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // This is checked on args[0] at every length and ignoring case, so Ability also counts.
        boolean ability = args.length > 0 && args[0].equalsIgnoreCase("ability");
        List<String> options = switch (args.length) {
            case 1 -> SUBCOMMANDS;
            case 2 -> Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
            // Example: args ability, Steve, tr gives the lower-cased ability names, and the filter
            // leaves tree_feller.
            case 3 -> lowerCaseNames(ability ? AbilityType.values() : SkillType.values());
            case 4 -> ability ? ABILITY_ACTIONS : List.of();
            default -> List.of();
        };
        // An empty last argument, as after a trailing space, lets every option pass the filter.
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase();
        return options.stream().filter(option -> option.toLowerCase().startsWith(typed)).toList();
    }

    private static List<String> lowerCaseNames(Enum<?>[] values) {
        return Arrays.stream(values).map(value -> value.name().toLowerCase()).toList();
    }
}
