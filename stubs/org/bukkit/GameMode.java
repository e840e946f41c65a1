package org.bukkit;

/**
 * Stand-in for Bukkit's game modes (not the real API).
 */
public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
