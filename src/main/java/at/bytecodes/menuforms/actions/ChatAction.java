/*
 * Makes the player send the data as their own chat message after placeholder replacement. Unlike
 * the message actions, it applies no color codes.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class ChatAction implements Action {
    private final MenuForms plugin;

    public ChatAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String message = data.replaceFirst("^\\[chat\\]\\s*", "");
            message = PlaceholderAPI.setPlaceholders(player, message);
            // Player.chat acts as if the player typed the text, so text starting with / runs as a
            // command.
            player.chat(message);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to send chat message: " + data);
            e.printStackTrace();
        }
    }
}
