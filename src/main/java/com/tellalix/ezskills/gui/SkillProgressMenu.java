/*
 * Builds a nine-slot chest view of one player's skill progress and recognises that view later.
 * open ties a private holder to the new inventory and fills its slots in SkillType order with
 * items whose lore comes from SkillManager data. isMenuInventory detects these views by their
 * holder type, and SkillMenuListener relies on it to cancel edits. Icons are resolved once, in the
 * constructor.
 */
package com.tellalix.ezskills.gui;

import com.tellalix.ezskills.EzSkills;
import com.tellalix.ezskills.skill.SkillManager;
import com.tellalix.ezskills.skill.SkillProgress;
import com.tellalix.ezskills.skill.SkillType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds a simple inventory menu that shows all of a player's skill progress.
 */
public class SkillProgressMenu {

    /**
     * Groups thousands and shows at most two decimals, dropping trailing zeros: 1234.5 prints as
     * "1,234.5" and 50.0 prints as "50".
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("###,###.##");

    private final EzSkills plugin;
    private final SkillManager skillManager;
    private final Map<SkillType, Material> icons = new EnumMap<>(SkillType.class);

    public SkillProgressMenu(EzSkills plugin) {
        this.plugin = plugin;
        this.skillManager = plugin.getSkillManager();
        // OAK_LOG is tried first and LOG second; whichever exists in the running server's Material
        // enum is used.
        icons.put(SkillType.WOODCUTTING, resolveMaterial("OAK_LOG", "LOG"));
        icons.put(SkillType.MINING, resolveMaterial("IRON_PICKAXE"));
        icons.put(SkillType.FISHING, resolveMaterial("FISHING_ROD"));
        icons.put(SkillType.FIGHTING, resolveMaterial("IRON_SWORD"));
    }

    public void open(Player player) {
        // The holder exists before the inventory because createInventory needs it, and it receives
        // the inventory afterwards; isMenuInventory later detects the menu through it.
        SkillMenuHolder holder = new SkillMenuHolder(player.getUniqueId());
        Inventory inventory = Bukkit.createInventory(holder, 9, ChatColor.DARK_GREEN + "Your Skills");
        holder.setInventory(inventory);

        int slot = 0;
        // Slots follow enum order: the first skill goes in slot 0, the second in slot 1, and so
        // on.
        for (SkillType type : SkillType.values()) {
            inventory.setItem(slot++, createSkillItem(player, type));
        }

        player.openInventory(inventory);
    }

    public boolean isMenuInventory(Inventory inventory) {
        return inventory != null && inventory.getHolder() instanceof SkillMenuHolder;
    }

    private ItemStack createSkillItem(Player player, SkillType type) {
        Material material = icons.getOrDefault(type, resolveMaterial("BOOK"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // Without item meta no name or lore can be set, so the bare icon is returned.
        if (meta == null) {
            return item;
        }

        String displayName = ChatColor.GOLD + prettifyName(type.name());
        meta.setDisplayName(displayName);

        SkillProgress progress = skillManager.getProgress(player.getUniqueId(), type);
        double required = skillManager.getExperienceRequiredForNextLevel(type, progress.getLevel());
        double current = progress.getExperience();
        double remaining = Math.max(required - current, 0D);
        // For example, 50 xp of 200 required gives 25% and 150 remaining; a requirement of zero or
        // less shows 100% to avoid dividing by zero, and any overshoot is capped at 100%.
        double percent = required <= 0D ? 100D : Math.min(100D, (current / required) * 100D);

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Level: " + ChatColor.AQUA + progress.getLevel());
        lore.add(ChatColor.GRAY + "XP: " + ChatColor.AQUA + NUMBER_FORMAT.format(current) + ChatColor.GRAY + " / " + ChatColor.AQUA + NUMBER_FORMAT.format(required));
        lore.add(ChatColor.GRAY + "Progress: " + ChatColor.AQUA + formatPercentage(percent));
        lore.add(ChatColor.GRAY + "Next level in: " + ChatColor.AQUA + NUMBER_FORMAT.format(remaining) + ChatColor.GRAY + " xp");

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private String prettifyName(String raw) {
        // For example, WOODCUTTING becomes "Woodcutting" and SOME_SKILL becomes "Some Skill";
        // empty pieces from repeated underscores are skipped.
        String lower = raw.toLowerCase().replace('_', ' ');
        String[] parts = lower.split(" ");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            builder.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                builder.append(part.substring(1));
            }
            builder.append(' ');
        }
        return builder.toString().trim();
    }

    private String formatPercentage(double percent) {
        return NUMBER_FORMAT.format(percent) + "%";
    }

    /**
     * Marker holder that identifies menu inventories and records the UUID of the player the menu
     * was built for.
     */
    private static class SkillMenuHolder implements InventoryHolder {
        private final UUID owner;
        private Inventory inventory;

        private SkillMenuHolder(UUID owner) {
            this.owner = owner;
        }

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        @Override
        public Inventory getInventory() {
            return this.inventory;
        }

        public UUID getOwner() {
            return owner;
        }
    }

    /**
     * Names are tried in the order given and the first match from Material.getMaterial wins; if
     * none matches, BOOK is returned.
     */
    private static Material resolveMaterial(String... names) {
        for (String name : names) {
            Material material = Material.getMaterial(name);
            if (material != null) {
                return material;
            }
        }
        return Material.BOOK;
    }
}
