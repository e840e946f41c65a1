/*
 * Broadcasts one message to the whole server. Placeholders are resolved for the triggering player,
 * then color codes are applied.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class BroadcastAction implements Action {
    private final MenuForms plugin;

    public BroadcastAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            // Strips a [broadcast] tag only when the data still starts with one. Text from
            // ActionExecutor already arrives without its tag.
            String message = data.replaceFirst("^\\[broadcast\\]\\s*", "");
            message = PlaceholderAPI.setPlaceholders(player, message);
            message = ColorUtils.colorize(message);

            Bukkit.broadcastMessage(message);

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to broadcast message: " + data);
            e.printStackTrace();
        }
    }
}
