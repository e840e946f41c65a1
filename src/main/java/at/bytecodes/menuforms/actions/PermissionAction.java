/*
 * Gives the player a permission node, or takes it away when built with give set to false, through
 * the Vault Permission service held by the plugin. The node is the action text with its tag
 * removed and placeholders resolved. Without the service a warning is logged and nothing changes;
 * other exceptions are logged with the original line.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;

public class PermissionAction implements Action {
    private final MenuForms plugin;
    /**
     * Chooses between playerAdd and playerRemove; the one-argument constructor sets it to true.
     */
    private final boolean give;

    public PermissionAction(MenuForms plugin) {
        this(plugin, true);
    }

    public PermissionAction(MenuForms plugin, boolean give) {
        this.plugin = plugin;
        this.give = give;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            // Both tags are stripped whatever give is, so the mode comes from the constructor, not
            // from which tag the line carries.
            String permission = data.replaceFirst("^\\[givepermission\\]\\s*", "")
                                  .replaceFirst("^\\[takepermission\\]\\s*", "");
            
            permission = PlaceholderAPI.setPlaceholders(player, permission);

            Permission perm = plugin.getPermission();
            if (perm == null) {
                plugin.getLogger().warning("Vault permission not found! Permission actions require Vault.");
                return;
            }

            if (give) {
                perm.playerAdd(player, permission);
            } else {
                perm.playerRemove(player, permission);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to execute permission action: " + data);
            e.printStackTrace();
        }
    }
}
