package org.bukkit.command;

import java.util.List;

/**
 * Stand-in for a command that a plug-in declares in its plugin.yml.
 */
public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    /**
     * No completer gives no completions here; Bukkit tries the executor, then player names.
     */
    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
