/*
 * Bukkit event for an ability being switched off; the player and ability go to the parent
 * constructor, and only the handler list is added here.
 */
package com.tellalix.ezskills.api.event;

import com.tellalix.ezskills.ability.AbilityType;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

/**
 * Event invoked when an ability is deactivated.
 */
public class EzSkillsAbilityDeactivateEvent extends EzSkillsAbilityEvent {
    private static final HandlerList HANDLERS = new HandlerList();

    public EzSkillsAbilityDeactivateEvent(@NotNull Player player, @NotNull AbilityType ability) {
        super(player, ability);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit finds this static method when it registers listeners for this event type.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
