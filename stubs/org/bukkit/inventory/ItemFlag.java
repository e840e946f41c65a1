package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's item flags (not the real API).
 */
public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES, HIDE_UNBREAKABLE
}
