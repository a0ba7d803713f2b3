/*
 * Opens the skills menu for the sending player and refuses console senders and players without the
 * ezskills.gui permission; any arguments are ignored, and it always returns true so Bukkit adds no
 * usage text.
 */
package com.tellalix.ezskills.command;

import com.tellalix.ezskills.gui.SkillProgressMenu;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Command handler which displays the current skill progress menu.
 */
public class SkillsCommand implements CommandExecutor {

    private final SkillProgressMenu menu;

    public SkillsCommand(SkillProgressMenu menu) {
        this.menu = menu;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The pattern variable binds the sender as a Player, so the menu opens for whoever ran the
        // command.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players can view the skills menu.");
            return true;
        }

        if (!player.hasPermission("ezskills.gui")) {
            player.sendMessage("§cYou do not have permission to open the skills menu.");
            return true;
        }

        menu.open(player);
        return true;
    }
}
