package at.bytecodes.menuforms.listeners;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.menus.Button;
import at.bytecodes.menuforms.menus.Menu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Cancels every click in an open menu and runs the actions of the button shown at the clicked
 * slot.
 */
public class MenuListener implements Listener {
    private final MenuForms plugin;

    public MenuListener(MenuForms plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu)) {
            return;
        }
        event.setCancelled(true);

        // Slots past the menu's size belong to the player's own inventory.
        int slot = event.getRawSlot();
        if (!(event.getWhoClicked() instanceof Player player) || slot < 0 || slot >= menu.getSize()) {
            return;
        }

        // The button shown is the last one at that slot whose conditions pass, as Menu.open fills it.
        Button shown = null;
        for (Button button : menu.getItems()) {
            if (button.getSlot() == slot && button.shouldDisplay(player)) {
                shown = button;
            }
        }
        if (shown != null) {
            shown.executeActions(player);
        }
    }
}
