package org.bukkit.event;

/**
 * Stand-in for a Bukkit event. The stand-in server calls every event on the thread that fires it.
 */
public abstract class Event {

    protected Event() {
    }

    protected Event(boolean isAsync) {
    }

    public abstract HandlerList getHandlers();
}
