/*
 * Unlike Bukkit's Server, which is an interface the platform implements, this is a concrete class
 * that also runs its own console loop in main.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server, run from a console: it loads the plug-in jars in plugins/, enables them,
 * and reads lines from standard input that let players join, quit, run commands and click inventories.
 */
public class Server {

    private static final String HELP = "Lines: join NAME, quit NAME, kick NAME, op NAME, /command args, "
            + "NAME: /command args, tab /command args, click NAME SLOT, drag NAME, stop";

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Set<String> ops = new HashSet<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(getName(), message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // The console passes every permission check here; in Bukkit it counts as op, so a
            // permission whose default is false fails for it.
            return true;
        }

        @Override
        public String getName() {
            return "console";
        }
    };

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        Server server = new Server(new File("."), System.out);
        server.loadPlugins();
        server.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                server.handle(line);
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            }
        }
        server.stop();
    }

    public File getPluginsFolder() {
        return new File(folder, "plugins");
    }

    public void loadPlugins() {
        File[] jars = getPluginsFolder().listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        // Plug-ins load in file-name order; unlike Bukkit, depend and softdepend in plugin.yml
        // don't change that order.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(jar);
            } catch (Exception exception) {
                Logger.getLogger("Server").log(Level.SEVERE, "Could not load " + jar, exception);
            }
        }
    }

    /**
     * Loads a plug-in from a jar or a classes folder holding plugin.yml, creates its main class and enables it.
     */
    public JavaPlugin loadPlugin(File file) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(file.toURI().toURL());
        loaders.add(loader);
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = loader.loadClass(String.valueOf(description.get("main")))
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, description, loader);
        plugins.add(plugin);
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + description.get("version"));
        // Each plug-in is enabled as soon as it loads, and no onLoad is called; Bukkit loads every
        // plug-in before enabling any.
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            plugins.get(i).getLogger().info("Disabling " + plugins.get(i).getName());
            plugins.get(i).onDisable();
        }
        plugins.clear();
    }

    public void handle(String line) {
        if (line.startsWith("tab /")) {
            String[] parts = line.substring(5).split(" ", -1);
            PluginCommand command = findCommand(parts[0]);
            List<String> completions = command == null ? List.of()
                    : command.tabComplete(console, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
            print("console", "completions: " + String.join(", ", completions));
            return;
        }
        line = line.trim();
        int colon = line.indexOf(": /");
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
        } else if (colon > 0) {
            Player player = getPlayerExact(line.substring(0, colon));
            if (player == null) {
                print("console", line.substring(0, colon) + " is not online.");
            } else {
                dispatch(player, line.substring(colon + 3));
            }
        } else if (!line.isEmpty()) {
            handleHostLine(line, line.split("\\s+"));
        }
    }

    private void handleHostLine(String line, String[] words) {
        String name = words.length > 1 ? words[1] : "";
        Player player = getPlayerExact(name);
        switch (name.isEmpty() ? "" : words[0]) {
            case "join" -> {
                if (player == null) {
                    player = new Player(this, name);
                    players.put(name.toLowerCase(), player);
                    print("console", name + " joined the game.");
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
            }
            case "quit", "kick" -> {
                if (player == null) {
                    print("console", name + " is not online.");
                    return;
                }
                // A kick fires only PlayerKickEvent here; in Bukkit a kicked player also gets a
                // PlayerQuitEvent.
                pluginManager.callEvent(words[0].equals("quit") ? new PlayerQuitEvent(player) : new PlayerKickEvent(player));
                players.remove(name.toLowerCase());
                print("console", name + " left the game.");
            }
            case "op" -> {
                ops.add(name.toLowerCase());
                print("console", "Made " + name + " a server operator.");
            }
            case "click", "drag" -> {
                InventoryView view = player == null ? null : player.getOpenInventory();
                if (view == null) {
                    print("console", name + " has no inventory open.");
                    return;
                }
                InventoryInteractEvent event = words[0].equals("click") ? new InventoryClickEvent(view) : new InventoryDragEvent(view);
                pluginManager.callEvent(event);
                print("console", line + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
            }
            default -> print("console", HELP);
        }
    }

    private void dispatch(CommandSender sender, String text) {
        String[] parts = text.trim().split("\\s+");
        PluginCommand command = findCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. " + HELP);
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : plugins) {
            // Only command names declared in plugin.yml match, lower-cased; aliases and
            // plugin:name labels, which Bukkit accepts, find nothing here.
            PluginCommand command = plugin.getCommand(label.toLowerCase());
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    /**
     * Prints a message with whom it went to, without its colour codes.
     */
    public void print(String to, String message) {
        out.println("[" + to + "] " + message.replaceAll("§.", ""));
    }

    /**
     * Prints an inventory that a player opened: its title and each slot's item name and lore.
     */
    public void show(Player player, Inventory inventory) {
        print(player.getName(), "opened inventory '" + inventory.getTitle() + "' with " + inventory.getSize() + " slots");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                print(player.getName(), "  slot " + slot + ": " + item.getType() + " '" + item.getItemMeta().getDisplayName()
                        + "' " + String.join(" | ", item.getItemMeta().getLore()));
            }
        }
    }

    /**
     * A player's permission, by its default in the plug-ins' plugin.yml: true, false, op or not op.
     */
    public boolean hasPermission(Player player, String permission) {
        // Only op status and the first declaring plug-in's default decide; Bukkit also lets
        // plug-ins grant per-player permissions through attachments.
        boolean op = ops.contains(player.getName().toLowerCase());
        for (JavaPlugin plugin : plugins) {
            if (plugin.getDescription().get("permissions") instanceof Map<?, ?> permissions
                    && permissions.get(permission) instanceof Map<?, ?> declared) {
                return switch (String.valueOf(declared.get("default"))) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    /**
     * A plug-in's class loader, which also finds the classes of the plug-ins loaded before it, as other plug-ins
     * find EzSkillsAPI.
     */
    private class PluginClassLoader extends URLClassLoader {

        PluginClassLoader(URL url) {
            super(new URL[] {url}, Server.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwnClass(name);
            } catch (ClassNotFoundException missing) {
                for (PluginClassLoader other : loaders) {
                    try {
                        return other.findOwnClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // not that plug-in's class
                    }
                }
                throw missing;
            }
        }

        private synchronized Class<?> findOwnClass(String name) throws ClassNotFoundException {
            Class<?> loaded = findLoadedClass(name);
            return loaded != null ? loaded : super.findClass(name);
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase());
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayerExact(name);
        return online != null ? online : new OfflinePlayer(name);
    }
}
