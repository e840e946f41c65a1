package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's InventoryView (not the real API): what a player has open.
 */
public class InventoryView {
    private final Inventory topInventory;

    public InventoryView(Inventory topInventory) {
        this.topInventory = topInventory;
    }

    public Inventory getTopInventory() { return topInventory; }

    public String getTitle() { return topInventory.getTitle(); }
}
