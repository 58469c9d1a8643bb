// Stand-in for the Bukkit API: passes each event to the registered @EventHandler methods that take it.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import standin.StandInServer;

public class PluginManager {
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class are found, unlike Bukkit, which also
        // takes inherited public handlers.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(Map.entry(listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Map.Entry<Listener, Method> handler : List.copyOf(handlers)) {
            if (!handler.getValue().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.getValue().invoke(handler.getKey(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                StandInServer.show("[server] Could not pass event " + event.getClass().getSimpleName() + ": "
                        + (e.getCause() != null ? e.getCause() : e));
            }
        }
    }
}
