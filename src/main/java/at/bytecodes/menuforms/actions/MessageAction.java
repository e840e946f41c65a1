/*
 * Sends the data to the triggering player only, with placeholders resolved and then color codes
 * applied.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class MessageAction implements Action {
    private final MenuForms plugin;

    public MessageAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String message = data.replaceFirst("^\\[message\\]\\s*", "");
            // Placeholders are resolved before colorize, so any codes inside placeholder output
            // also pass through colorize.
            message = PlaceholderAPI.setPlaceholders(player, message);
            message = ColorUtils.colorize(message);

            player.sendMessage(message);

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to send message: " + data);
            e.printStackTrace();
        }
    }
}
