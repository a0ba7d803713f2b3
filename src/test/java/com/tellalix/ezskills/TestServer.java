package com.tellalix.ezskills;

import com.tellalix.ezskills.api.event.EzSkillsAbilityActivateEvent;
import com.tellalix.ezskills.api.event.EzSkillsAbilityDeactivateEvent;
import com.tellalix.ezskills.api.event.EzSkillsAbilityPrepareEvent;
import com.tellalix.ezskills.api.event.SkillLevelUpEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * EzSkills in the stand-in server, loaded and enabled as its console server does it, in a test's folder.
 */
public class TestServer {

    /**
     * Holds everything the server prints, to the console and to players, for all run calls; each
     * run empties it first.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    public final Server server;
    public final EzSkills plugin;

    public TestServer(Path folder) throws Exception {
        server = new Server(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // A relative path, resolved against the working directory, so the tests must run from the
        // project root where the build leaves the compiled classes.
        plugin = (EzSkills) server.loadPlugin(new File("target/classes"));
    }

    /**
     * Writes the plug-in's config.yml before it is enabled.
     */
    public static void writeConfig(Path folder, String yaml) throws IOException {
        Path file = folder.resolve("plugins/EzSkills/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml);
    }

    /**
     * Types the lines into the server's console and gives back what it printed.
     */
    public String run(String... lines) {
        // Reset first so the returned text holds only this call's output, not that of earlier
        // runs.
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Registers a listener for EzSkills' events, as another plug-in would.
     */
    public Events listen() {
        Events events = new Events();
        server.getPluginManager().registerEvents(events, plugin);
        return events;
    }

    public static class Events implements Listener {
        /**
         * Every handled event, in handling order, of the four event types below.
         */
        public final List<Event> received = new ArrayList<>();

        @EventHandler
        public void onLevelUp(SkillLevelUpEvent event) {
            received.add(event);
        }

        @EventHandler
        public void onPrepare(EzSkillsAbilityPrepareEvent event) {
            received.add(event);
        }

        @EventHandler
        public void onActivate(EzSkillsAbilityActivateEvent event) {
            received.add(event);
        }

        @EventHandler
        public void onDeactivate(EzSkillsAbilityDeactivateEvent event) {
            received.add(event);
        }

        /**
         * Only valid while received holds level-up events alone; any ability event in the list
         * makes the cast throw ClassCastException.
         */
        public List<Integer> levels() {
            return received.stream().map(event -> ((SkillLevelUpEvent) event).getNewLevel()).toList();
        }
    }
}
