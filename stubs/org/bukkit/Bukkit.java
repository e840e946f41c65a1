package org.bukkit;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit API's static entry point (not the real API): hands each call to the
 * stand-in server that standin.StandInServer sets.
 */
public final class Bukkit {
    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() { return server; }

    public static void setServer(Server server) { Bukkit.server = server; }

    public static void broadcastMessage(String message) { server.broadcastMessage(message); }

    /**
     * Chest inventories hold a multiple of 9 slots, at most 54, as on a real server.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size <= 0 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chest inventory size must be a multiple of 9 up to 54, got " + size);
        }
        return new Inventory(owner, size, title);
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
}
