package com.tellalix.ezskills.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.ezskills.TestServer;
import com.tellalix.ezskills.ability.AbilityManager;
import com.tellalix.ezskills.ability.AbilityType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzSkillsCommandTest {

    @TempDir
    Path folder;
    private TestServer test;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(folder);
        test.run("join Alex");
    }

    @AfterEach
    void stop() {
        test.server.stop();
    }

    @Test
    void getReportsLevelZeroForPlayerWhoNeverJoined() {
        // Nobody never joined, yet get answers with level 0 and 0.0 xp instead of an error.
        assertTrue(test.run("/ezskills get Nobody mining").contains("[console] Nobody has MINING level 0 (0.0 xp)."));
    }

    @Test
    void addxpLevelsUpOncePerLevel() {
        TestServer.Events events = test.listen();
        // Alex is told of each level crossed once, and the console reports the 30 xp left after
        // reaching level 2.
        String out = test.run("/ezskills addxp Alex mining 250", "/ezskills get Alex mining");
        assertTrue(out.contains("[console] Added 250.0 xp to Alex for skill MINING."), out);
        assertTrue(out.contains("[Alex] Your mining skill increased to level 2!"), out);
        assertTrue(out.contains("[console] Alex has MINING level 2 (30.0 xp)."), out);
        assertEquals(List.of(1, 2), events.levels());
    }

    @Test
    void setlevelSetsLevelAndClearsExperience() {
        // The 50 xp earned first is wiped by setlevel, as the final 0.0 xp shows.
        String out = test.run("/ezskills addxp Alex fishing 50", "/ezskills setlevel Alex fishing 5", "/ezskills get Alex fishing");
        assertTrue(out.contains("[console] Set Alex's FISHING level to 5."), out);
        assertTrue(out.contains("[Alex] Your fishing skill level is now 5."), out);
        assertTrue(out.contains("[console] Alex has FISHING level 5 (0.0 xp)."), out);
    }

    @Test
    void abilityPreparesActivatesAndDeactivatesForOnlinePlayers() {
        Player alex = Bukkit.getPlayerExact("Alex");
        AbilityManager abilities = test.plugin.getAbilityManager();
        assertTrue(test.run("/ezskills ability Alex tree_feller prepare").contains("Prepared ability TREE_FELLER for Alex."));
        // A positive value marks the ability as prepared.
        assertTrue(abilities.getPreparedAt(alex, AbilityType.TREE_FELLER) > 0);
        assertTrue(test.run("/ezskills ability Alex tree_feller activate").contains("Activated ability TREE_FELLER for Alex."));
        assertTrue(abilities.isAbilityActive(alex, AbilityType.TREE_FELLER));
        assertTrue(test.run("/ezskills ability Alex tree_feller deactivate").contains("Deactivated ability TREE_FELLER for Alex."));
        assertFalse(abilities.isAbilityActive(alex, AbilityType.TREE_FELLER));
        // Bea never joined, and ability management needs an online player, unlike get.
        assertTrue(test.run("/ezskills ability Bea tree_feller activate").contains("That player must be online to manage abilities."));
    }

    @Test
    void reloadReadsTheEditedConfig() throws Exception {
        Path config = folder.resolve("plugins/EzSkills/config.yml");
        // Relies on the written default config.yml containing exactly "base-exp-to-level: 100";
        // with 10 as the base, 10 xp is enough for woodcutting level 1.
        Files.writeString(config, Files.readString(config).replaceFirst("base-exp-to-level: 100", "base-exp-to-level: 10"));
        assertTrue(test.run("/ezskills reload").contains("[console] EzSkills configuration reloaded."));
        assertTrue(test.run("/ezskills addxp Alex woodcutting 10").contains("[Alex] Your woodcutting skill increased to level 1!"));
    }

    @Test
    void refusesBadInputAndPlayersWithoutAdminPermission() {
        // Each pair is a typed line and text its output must contain. A bare /ezskills and an
        // unknown sub-command both print the usage list, which includes the reload line.
        String[][] cases = {
            {"/ezskills get Alex cooking", "Unknown skill: cooking"},
            {"/ezskills ability Alex fly prepare", "Unknown ability: fly"},
            {"/ezskills addxp Alex mining lots", "Amount must be a number."},
            {"/ezskills setlevel Alex mining 2.5", "Level must be a whole number."},
            {"/ezskills get Alex", "Usage: /ezskills get <player> <skill>"},
            {"/ezskills addxp Alex mining", "Usage: /ezskills addxp <player> <skill> <amount>"},
            {"/ezskills setlevel Alex mining", "Usage: /ezskills setlevel <player> <skill> <level>"},
            {"/ezskills ability Alex berserk", "Usage: /ezskills ability <player> <ability> <prepare|activate|deactivate>"},
            {"/ezskills ability Alex berserk fly", "Usage: /ezskills ability <player> <ability> <prepare|activate|deactivate>"},
            {"/ezskills", "/ezskills reload"},
            {"/ezskills fly", "/ezskills reload"},
            {"Alex: /ezskills get Alex mining", "[Alex] You do not have permission to use this command."},
        };
        for (String[] check : cases) {
            String out = test.run(check[0]);
            assertTrue(out.contains(check[1]), check[0] + " gave " + out);
        }
        // Once Alex is an operator, the same command passes the permission check.
        assertTrue(test.run("op Alex", "Alex: /ezskills get Alex mining").contains("[Alex] Alex has MINING level 0"));
    }

    @Test
    void tabCompletesWhatWasTyped() {
        // Bea joins so player completion has a second name; only she matches "b".
        test.run("join Bea");
        // Prefixes match regardless of case: "A" gives addxp and ability.
        assertEquals("[console] completions: addxp, ability", test.run("tab /ezskills A").trim());
        assertEquals("[console] completions: Bea", test.run("tab /ezskills get b").trim());
        assertEquals("[console] completions: mining", test.run("tab /ezskills get Bea mi").trim());
        assertEquals("[console] completions: tree_feller", test.run("tab /ezskills ability Bea t").trim());
        // A trailing space means an empty last argument, which lists every action.
        assertEquals("[console] completions: prepare, activate, deactivate", test.run("tab /ezskills ability Bea tree_feller ").trim());
        // Past the last argument there is nothing to complete.
        assertEquals("[console] completions:", test.run("tab /ezskills get Bea mining ").trim());
    }
}
