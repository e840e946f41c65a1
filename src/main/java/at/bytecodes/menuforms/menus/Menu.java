/*
 * Holds one menu parsed from a YAML map: title and content with & color codes already translated,
 * an inventory size, the raw map kept as options, and one Button per entry under items. open
 * builds a fresh inventory owned by this menu, fills it with the buttons whose display rule passes
 * for the player, and shows it; being the holder lets other code recognise the inventory as this
 * menu.
 */
package at.bytecodes.menuforms.menus;

import at.bytecodes.menuforms.MenuForms;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Menu implements InventoryHolder {
    private final String name;
    private final String title;
    private final String content;
    private final int size;
    private final Map<String, Object> options;
    private final List<Button> items;

    @SuppressWarnings("unchecked")
    public Menu(String name, Map<String, Object> data) {
        this.name = name;
        // The menu name doubles as the title when none is given; a non-string title throws
        // ClassCastException, which MenuManager catches per menu.
        this.title = ChatColor.translateAlternateColorCodes('&', (String) data.getOrDefault("title", name));
        this.content = ChatColor.translateAlternateColorCodes('&', (String) data.getOrDefault("content", ""));
        // Defaults to 54; the value is passed unchanged to Bukkit.createInventory.
        this.size = (int) data.getOrDefault("size", 54);
        this.options = data;
        this.items = new ArrayList<>();

        Map<String, Map<String, Object>> rawItems = (Map<String, Map<String, Object>>) data.get("items");
        if (rawItems != null) {
            // Each items entry is wrapped in a configuration section named after its key, which is
            // the form Button reads; slots come from each Button, not from this order.
            rawItems.forEach((key, map) -> items.add(new Button(new MemoryConfiguration().createSection(key, map), MenuForms.getInstance())));
        }
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() { return content; }

    public Map<String, Object> getOptions() {
        return options;
    }

    public int getSize() {
        return size;
    }

    public List<Button> getItems() {
        return items;
    }

    @Override
    public Inventory getInventory() {
        // Creates a new empty inventory on each call, so contents are never shared between
        // openings.
        return Bukkit.createInventory(this, size, title);
    }

    public void open(Player player) {
        Inventory inv = getInventory();
        for (Button item : items) {
            // Hidden buttons leave their slot empty; when two visible buttons share a slot, the
            // later one in the list stays.
            if (item.shouldDisplay(player)) {
                inv.setItem(item.getSlot(), item.createItem(player));
            }
        }
        player.openInventory(inv);
    }
}
