/*
 * Loads every .yml file in the plugin's menus folder into a Menu keyed by file name, and opens or
 * re-opens those menus for players. loadMenus must run before getMenu or openMenu can find
 * anything, and each reload replaces the whole set. openMenu looks menus up by name and
 * refreshMenu by rendered title; failures go to the log and, when a player is involved, to a
 * configurable chat message.
 */
package at.bytecodes.menuforms.menus;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.yaml.snakeyaml.Yaml;

public class MenuManager {

    private final MenuForms plugin;
    private final Map<String, Menu> menus = new HashMap<>();
    private final File menusFolder;

    public MenuManager(MenuForms plugin) {
        this.plugin = plugin;
        this.menusFolder = new File(plugin.getDataFolder(), "menus");
        // If the folder cannot be created, listFiles later returns null and loadMenus only logs a
        // warning.
        if (!menusFolder.exists()) menusFolder.mkdirs();
    }

    public void loadMenus() {
        // Clearing first means a menu whose file was removed disappears on reload, and the map
        // stays empty if loading fails early.
        menus.clear();
        Yaml yaml = new Yaml();

        try {
            File[] files = menusFolder.listFiles((d, n) -> n.endsWith(".yml"));
            if (files == null) {
                plugin.getLogger().warning("No menu files found in " + menusFolder.getPath());
                return;
            }

            for (File file : files) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    // A top-level value that is not a map fails at this assignment and is logged
                    // by the per-file catch below, so other files still load; an empty file yields
                    // null and is skipped.
                    Map<String, Object> data = yaml.load(fis);
                    if (data != null) {
                        // Strips only a trailing .yml, so main_menu.yml registers as main_menu,
                        // the name FormManager falls back to.
                        String name = file.getName().replaceFirst("\\.yml$", "");
                        try {
                            Menu menu = new Menu(name, data);
                            menus.put(name, menu);
                            plugin.getLogger().info("Loaded menu: " + name);
                        } catch (Exception e) {
                            plugin.getLogger().severe("Error loading menu " + name + ": " + e.getMessage());
                        }
                    }
                } catch (Exception e) {
                    plugin.getLogger().severe("Error reading menu file " + file.getName() + ": " + e.getMessage());
                }
            }

            plugin.getLogger().info("Loaded " + menus.size() + " menus successfully");
        } catch (Exception e) {
            plugin.getLogger().severe("Error loading menus: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void reloadMenus() {
        loadMenus();
    }

    public List<String> getAllMenuNames() {
        // Returns a new list, so callers cannot change the registry through it.
        return new ArrayList<>(menus.keySet());
    }

    public Menu getMenu(String name) {
        return menus.get(name);
    }

    public void openMenu(Player player, String menuName) {
        Menu menu = getMenu(menuName);
        if (menu == null) {
            player.sendMessage(ColorUtils.getConfigMessage(plugin, "messages.menu-not-found", "&cMenu '%menu%' not found.", "%menu%", menuName));
            return;
        }
        try {
            menu.open(player);
        } catch (Exception e) {
            plugin.getLogger().severe("Error opening menu " + menuName + " for " + player.getName() + ": " + e.getMessage());
            player.sendMessage(ColorUtils.getConfigMessage(plugin, "messages.error-opening-menu", "&cError opening menu. Please contact an administrator."));
        }
    }

    /**
     * Refresh the menu for a player (used when inventory contents change)
     */
    public void refreshMenu(Player player) {
        try {
            if (player.getOpenInventory() != null && player.getOpenInventory().getTopInventory() != null) {
                // Matching is against the displayed title, which Menu already color-translated, so
                // a raw title with & codes would not match; when several menus share a title, the
                // first one in HashMap order is reopened with a fresh inventory.
                String title = player.getOpenInventory().getTitle();
                // Find the menu with that title
                for (Menu menu : menus.values()) {
                    if (menu.getTitle().equals(title)) {
                        menu.open(player);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error refreshing menu for " + player.getName() + ": " + e.getMessage());
        }
    }
}
