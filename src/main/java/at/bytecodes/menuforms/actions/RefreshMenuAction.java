/*
 * Handles a refresh action by asking the plugin's MenuManager to refresh the player's menu. The
 * action text is used only in the failure log, and a missing manager makes the action do nothing.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.menus.MenuManager;

import org.bukkit.entity.Player;

public class RefreshMenuAction implements Action {
    private final MenuForms plugin;

    public RefreshMenuAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            MenuManager menuManager = plugin.getMenuManager();
            if (menuManager != null) {
                menuManager.refreshMenu(player);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to refresh menu: " + data);
            e.printStackTrace();
        }
    }
}
