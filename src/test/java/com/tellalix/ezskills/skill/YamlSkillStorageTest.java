/*
 * Checks YAML storage of player progress across restarts in the same folder. Progress comes back
 * on the next start for players who quit, were kicked, or were still online at shutdown. A quit
 * that arrives before the join's load has finished keeps the stored progress, and an unknown skill
 * in players.yml is skipped while the other skills load.
 */
package com.tellalix.ezskills.skill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.ezskills.TestServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.OfflinePlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class YamlSkillStorageTest {

    @TempDir
    Path folder;

    @Test
    void progressOfPlayersWhoLeftSurvivesARestart() throws Exception {
        TestServer first = new TestServer(folder);
        // Cy is kicked rather than quitting, so the kick path must save too; Bea is still online
        // when the server stops.
        first.run("join Alex", "/ezskills addxp Alex mining 250", "quit Alex",
                "join Cy", "/ezskills addxp Cy woodcutting 100", "kick Cy",
                "join Bea", "/ezskills setlevel Bea fighting 3");
        first.server.stop();

        TestServer second = new TestServer(folder);
        String out = second.run("/ezskills get Alex mining", "/ezskills get Cy woodcutting", "/ezskills get Bea fighting");
        second.server.stop();
        assertTrue(out.contains("Alex has MINING level 2 (30.0 xp)."), out);
        assertTrue(out.contains("Cy has WOODCUTTING level 1 (0.0 xp)."), out);
        assertTrue(out.contains("Bea has FIGHTING level 3 (0.0 xp)."), out);
    }

    @Test
    void quitBeforeTheJoinsLoadRanKeepsStoredProgress() throws Exception {
        TestServer first = new TestServer(folder);
        first.run("join Alex", "/ezskills setlevel Alex mining 7", "quit Alex");
        synchronized (first.plugin.getStorage()) { // the storage worker's load waits until Alex left again
            first.run("join Alex", "quit Alex");
        }
        first.server.stop();

        TestServer second = new TestServer(folder);
        String out = second.run("/ezskills get Alex mining");
        second.server.stop();
        assertTrue(out.contains("Alex has MINING level 7 (0.0 xp)."), out);
    }

    @Test
    void unknownSkillInPlayersFileIsSkipped() throws Exception {
        Files.createDirectories(folder.resolve("plugins/EzSkills"));
        // The key must be the UUID the server gives Alex, so the get below finds this entry;
        // COOKING is an unknown skill and MINING must still load.
        Files.writeString(folder.resolve("plugins/EzSkills/players.yml"), new OfflinePlayer("Alex").getUniqueId()
                + ":\n  skills:\n    COOKING:\n      level: 9\n    MINING:\n      level: 4\n      experience: 12.5\n");
        TestServer test = new TestServer(folder);
        String out = test.run("/ezskills get Alex mining");
        test.server.stop();
        assertTrue(out.contains("Alex has MINING level 4 (12.5 xp)."), out);
    }
}
