package com.tellalix.ezskills.api.event;

import com.tellalix.ezskills.ability.AbilityType;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Base event fired whenever an ability state changes for a player.
 */
public abstract class EzSkillsAbilityEvent extends Event {
    private final Player player;
    private final AbilityType ability;

    protected EzSkillsAbilityEvent(@NotNull Player player, @NotNull AbilityType ability) {
        super(!player.isOnline());
        this.player = player;
        this.ability = ability;
    }

    /**
     * @return player whose ability changed state
     */
    public @NotNull Player getPlayer() {
        return player;
    }

    /**
     * @return ability that changed state
     */
    public @NotNull AbilityType getAbility() {
        return ability;
    }
}
