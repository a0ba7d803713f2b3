package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's plug-in manager: calls the registered event handlers.
 */
public class PluginManager {

    private final List<Handler> handlers = new ArrayList<>();

    public synchronized void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    public void callEvent(Event event) {
        List<Handler> current;
        synchronized (this) {
            current = List.copyOf(handlers);
        }
        for (Handler handler : current) {
            // Only handlers whose parameter is exactly the event's class run, and ignoreCancelled
            // is never checked, unlike Bukkit.
            if (handler.method().getParameterTypes()[0] != event.getClass()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                handler.plugin().getLogger().log(Level.SEVERE, "Could not pass event "
                        + event.getClass().getSimpleName() + " to " + handler.plugin().getName(), exception);
            }
        }
    }

    private record Handler(JavaPlugin plugin, Listener listener, Method method, EventPriority priority) {
    }
}
