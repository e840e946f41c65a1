package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's InventoryHolder (not the real API).
 */
public interface InventoryHolder {
    Inventory getInventory();
}
