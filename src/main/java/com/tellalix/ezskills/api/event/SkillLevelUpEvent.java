/*
 * Bukkit event recording which player reached which new level in a skill; its fields are fixed at
 * construction and read through getters.
 */
package com.tellalix.ezskills.api.event;

import com.tellalix.ezskills.skill.SkillType;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Event fired whenever a player levels up a skill.
 */
public class SkillLevelUpEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final SkillType skill;
    private final int newLevel;

    public SkillLevelUpEvent(@NotNull Player player, @NotNull SkillType skill, int newLevel) {
        // The async flag passed to Event is true exactly when the player is not online, so the
        // event is marked asynchronous in that case.
        super(!player.isOnline());
        this.player = player;
        this.skill = skill;
        this.newLevel = newLevel;
    }

    public @NotNull Player getPlayer() {
        return player;
    }

    public @NotNull SkillType getSkill() {
        return skill;
    }

    /**
     * Holds the level that was passed in, with no range check here.
     */
    public int getNewLevel() {
        return newLevel;
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
