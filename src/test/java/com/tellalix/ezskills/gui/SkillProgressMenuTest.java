/*
 * Checks the menu that /skills opens for a player: its title, one item per skill in a fixed slot
 * order, and lore lines built from the player's progress. It also checks that clicks and drags are
 * cancelled only while that menu is the open inventory, not in an ordinary chest.
 */
package com.tellalix.ezskills.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellalix.ezskills.TestServer;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkillProgressMenuTest {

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
    void skillsOpensMenuWithEachSkillsProgress() {
        // 50 xp at level 0, toward a first level costing 100, gives 50 / 100, 50% and 50 xp
        // remaining in the lore.
        test.run("/ezskills addxp Alex woodcutting 50", "Alex: /skills");
        Inventory menu = alex.getOpenInventory().getTopInventory();
        assertEquals("§2Your Skills", menu.getTitle());
        assertEquals(List.of("OAK_LOG", "IRON_PICKAXE", "FISHING_ROD", "IRON_SWORD"),
                IntStream.range(0, 4).mapToObj(slot -> menu.getItem(slot).getType().name()).toList());
        assertEquals("§6Woodcutting", menu.getItem(0).getItemMeta().getDisplayName());
        assertEquals(List.of("§7Level: §b0", "§7XP: §b50§7 / §b100", "§7Progress: §b50%", "§7Next level in: §b50§7 xp"),
                menu.getItem(0).getItemMeta().getLore());
    }

    @Test
    void onlyTheMenuCannotBeChanged() {
        test.run("Alex: /skills");
        String out = test.run("click Alex 0", "drag Alex");
        assertTrue(out.contains("click Alex 0: cancelled") && out.contains("drag Alex: cancelled"), out);

        // A holderless chest is not the skills menu, so its events go through uncancelled.
        alex.openInventory(Bukkit.createInventory(null, 9, "Chest"));
        out = test.run("click Alex 0", "drag Alex");
        assertTrue(out.contains("click Alex 0: not cancelled") && out.contains("drag Alex: not cancelled"), out);
    }
}
