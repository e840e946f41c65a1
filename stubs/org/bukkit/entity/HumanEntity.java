package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's HumanEntity (not the real API), the type of who clicks an inventory.
 */
public interface HumanEntity extends CommandSender {
}
