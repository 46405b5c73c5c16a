// Stand-in for the Paper server API's PluginManager: reflective @EventHandler registration and dispatch.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info, Plugin plugin) {
    }

    /** Handlers per exact event class, as the real per-class handler lists. */
    private final Map<Class<?>, List<Handler>> handlers = new HashMap<>();

    /**
     * Paper refuses listeners from a disabled plugin; this stub registers them anyway.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned; Paper also registers non-public @EventHandler methods
        // declared in the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            List<Handler> list = handlers.computeIfAbsent(method.getParameterTypes()[0], k -> new ArrayList<>());
            list.add(new Handler(listener, method, info, plugin));
            list.sort(Comparator.comparing(h -> h.info().priority()));
        }
    }

    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers.getOrDefault(event.getClass(), List.of()))) {
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            if (!handler.plugin().isEnabled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException failure) {
                handler.plugin().getLogger().log(java.util.logging.Level.SEVERE,
                        "Could not pass event " + event.getEventName() + " to " + handler.plugin().getName(), failure.getCause());
            } catch (IllegalAccessException failure) {
                throw new IllegalStateException(failure);
            }
        }
    }
}
