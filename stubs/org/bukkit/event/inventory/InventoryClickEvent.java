package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for Bukkit's InventoryClickEvent (not the real API): a click at a raw slot of an open
 * view; raw slots below the top inventory's size are the top inventory's own.
 */
public class InventoryClickEvent extends Event {
    private final InventoryView view;
    private final int rawSlot;
    private final HumanEntity whoClicked;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, int rawSlot, HumanEntity whoClicked) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.whoClicked = whoClicked;
    }

    public InventoryView getView() { return view; }

    /**
     * The top inventory of the view.
     */
    public Inventory getInventory() { return view.getTopInventory(); }

    public int getRawSlot() { return rawSlot; }

    public HumanEntity getWhoClicked() { return whoClicked; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
