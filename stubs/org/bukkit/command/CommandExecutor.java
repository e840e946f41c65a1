package org.bukkit.command;

/**
 * Stand-in for Bukkit's CommandExecutor (not the real API).
 */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
