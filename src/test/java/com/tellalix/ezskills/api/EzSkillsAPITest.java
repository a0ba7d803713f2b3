/*
 * Drives the static EzSkillsAPI calls against a running plug-in, with one online player, Alex, set
 * up fresh for each test and stopped after it. Skill calls take a Player, a UUID or an
 * OfflinePlayer and accept skill names in any case. They share progress with the /ezskills
 * commands and fire one level-up event per level crossed. Ability calls fire prepare, activate and
 * deactivate events, and an active ability ends after its duration even with the cleanup task
 * stopped. Calls made after the plug-in is disabled are refused.
 */
package com.tellalix.ezskills.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.ezskills.TestServer;
import com.tellalix.ezskills.api.event.EzSkillsAbilityActivateEvent;
import com.tellalix.ezskills.api.event.EzSkillsAbilityDeactivateEvent;
import com.tellalix.ezskills.api.event.EzSkillsAbilityPrepareEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EzSkillsAPITest {

    @TempDir
    Path folder;
    private TestServer test;
    private Player alex;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(folder);
        test.run("join Alex");
        alex = Bukkit.getPlayerExact("Alex");
    }

    @AfterEach
    void stop() {
        test.server.stop();
    }

    @Test
    void skillCallsShareProfilesWithCommandsAndFireLevelUps() {
        TestServer.Events events = test.listen();
        // 250 xp ends at level 2 with 30 xp left, so levels 1 and 2 together cost 220 under the
        // default config; the event for each level crossed gives [1, 2].
        EzSkillsAPI.addExperience(alex, "mining", 250);
        assertEquals(List.of(1, 2), events.levels());
        // The upper-case name and the UUID overload reach the same profile as the Player call.
        assertEquals(2, EzSkillsAPI.getSkillLevel(alex.getUniqueId(), "MINING"));
        assertEquals(30.0, EzSkillsAPI.getSkillExperience(alex, "mining"));

        // Setting a level clears experience, which the command's 0.0 xp output shows.
        EzSkillsAPI.setSkillLevel(alex, "fishing", 4);
        assertTrue(test.run("/ezskills get Alex fishing").contains("Alex has FISHING level 4 (0.0 xp)."));
        test.run("/ezskills addxp Alex fishing 5");
        // 5 xp stays below the cost of the next level, so the level holds at 4 and the xp is kept.
        assertEquals(4, EzSkillsAPI.getSkillLevel(Bukkit.getOfflinePlayer("Alex"), "fishing"));
        assertEquals(5.0, EzSkillsAPI.getSkillExperience(alex.getUniqueId(), "fishing"));

        // cooking is not a skill: the call neither throws nor fires an event, and the level reads
        // 0, so the count stays at the two mining level-ups.
        EzSkillsAPI.addExperience(alex, "cooking", 500);
        assertEquals(0, EzSkillsAPI.getSkillLevel(alex, "cooking"));
        assertEquals(2, events.received.size());
        assertSame(test.plugin, EzSkillsAPI.getPlugin());
    }

    @Test
    void abilityCallsFireEventsAndActiveAbilitiesExpire() throws Exception {
        TestServer.Events events = test.listen();
        // The default window is 500 ms; after the reload, 4 ticks at 50 ms per tick give 200 ms.
        assertEquals(500, EzSkillsAPI.getAbilityPreparationWindowMillis("berserk"));
        // Replaces the whole config.yml with only these berserk settings.
        TestServer.writeConfig(folder, "abilities:\n  berserk:\n    duration-seconds: 1\n    preparation-window-ticks: 4\n");
        EzSkillsAPI.reloadConfig();
        assertEquals(200, EzSkillsAPI.getAbilityPreparationWindowMillis("berserk"));

        // The event order checked below is prepare, activate, deactivate, then the second activate
        // and its expiry.
        EzSkillsAPI.prepareAbility(alex, "berserk");
        EzSkillsAPI.activateAbility(alex, "berserk");
        assertTrue(EzSkillsAPI.isAbilityActive(alex, "berserk"));
        EzSkillsAPI.deactivateAbility(alex, "berserk");
        assertFalse(EzSkillsAPI.isAbilityActive(alex, "berserk"));
        // The second activation lasts one second, and nothing here ends it; the cleanup task must.
        EzSkillsAPI.activateAbility(alex, "berserk");
        Thread.sleep(2200); // the cleanup task, each second, deactivates it when it runs out
        assertEquals(List.of(EzSkillsAbilityPrepareEvent.class, EzSkillsAbilityActivateEvent.class,
                EzSkillsAbilityDeactivateEvent.class, EzSkillsAbilityActivateEvent.class, EzSkillsAbilityDeactivateEvent.class),
                events.received.stream().map(Object::getClass).toList());
        assertFalse(EzSkillsAPI.isAbilityActive(alex, "berserk"));

        // With the task stopped, a 1.2 s wait still outlasts the 1 s duration. The ability reads
        // inactive and a deactivate event fires, so expiry does not depend on the task alone.
        test.plugin.getAbilityManager().stopCleanupTask();
        EzSkillsAPI.activateAbility(alex, "berserk");
        Thread.sleep(1200);
        assertFalse(EzSkillsAPI.isAbilityActive(alex, "berserk"));
        // subList(5, ...) skips the five events of the first part.
        assertEquals(List.of(EzSkillsAbilityActivateEvent.class, EzSkillsAbilityDeactivateEvent.class),
                events.received.subList(5, events.received.size()).stream().map(Object::getClass).toList());

        // fly is not an ability: activation has no effect and its window reads 0.
        EzSkillsAPI.activateAbility(alex, "fly");
        assertFalse(EzSkillsAPI.isAbilityActive(alex, "fly"));
        assertEquals(0, EzSkillsAPI.getAbilityPreparationWindowMillis("fly"));
    }

    @Test
    void callsAfterDisableAreRefused() {
        // Stopping disables the plug-in. After that, skill reads and writes throw
        // IllegalStateException, activation is ignored without throwing, and getPlugin returns
        // null.
        test.server.stop();
        assertThrows(IllegalStateException.class, () -> EzSkillsAPI.getSkillLevel(alex, "mining"));
        assertThrows(IllegalStateException.class, () -> EzSkillsAPI.addExperience(alex, "mining", 10));
        EzSkillsAPI.activateAbility(alex, "berserk");
        assertFalse(EzSkillsAPI.isAbilityActive(alex, "berserk"));
        assertNull(EzSkillsAPI.getPlugin());
    }
}
