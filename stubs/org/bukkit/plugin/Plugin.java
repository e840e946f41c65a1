package org.bukkit.plugin;

/**
 * Stand-in for Bukkit's Plugin (not the real API).
 */
public interface Plugin {
    String getName();

    boolean isEnabled();
}
