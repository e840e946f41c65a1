package org.bukkit.event;

/**
 * Stand-in for Bukkit's Event (not the real API).
 */
public abstract class Event {
}
