/*
 * Closes whatever inventory the player has open. The data string is used only in the failure log.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import org.bukkit.entity.Player;

public class CloseMenuAction implements Action {
    private final MenuForms plugin;

    public CloseMenuAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            player.closeInventory();
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to close menu: " + data);
            e.printStackTrace();
        }
    }
}
