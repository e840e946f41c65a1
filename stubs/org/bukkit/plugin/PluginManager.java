package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's plug-in manager (not the real API): the enabled plug-ins by name, and the
 * listeners whose @EventHandler methods each event is handed to.
 */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(Plugin plugin) {
        return plugin != null && plugins.get(plugin.getName()) == plugin && plugin.isEnabled();
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.setEnabled(true);
    }

    public void disablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(false);
        // Only the plug-in's listeners are dropped here, whereas Bukkit also cancels its scheduled
        // tasks and unregisters its services.
        handlers.removeIf(h -> h[2] == plugin);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Object[] {listener, method, plugin});
            }
        }
    }

    /**
     * Calls every handler whose parameter type takes the event; a handler's exception is thrown
     * on.
     */
    public void callEvent(Event event) {
        // Handlers run in registration order, with no EventPriority or ignoreCancelled, unlike
        // Bukkit, which orders them by priority.
        for (Object[] handler : new ArrayList<>(handlers)) {
            Method method = (Method) handler[1];
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(handler[0], event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A handler's exception ends the whole call here, whereas Bukkit logs it and
                    // goes on to the remaining handlers.
                    throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }
}
