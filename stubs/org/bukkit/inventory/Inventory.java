package org.bukkit.inventory;

/**
 * Stand-in for a Bukkit inventory (not the real API): slots, a holder and the title it was
 * created with.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }

    public String getTitle() { return title; }

    public int getSize() { return contents.length; }

    /**
     * A slot outside the inventory throws ArrayIndexOutOfBoundsException.
     */
    public void setItem(int index, ItemStack item) { contents[index] = item; }

    public ItemStack getItem(int index) { return contents[index]; }
}
