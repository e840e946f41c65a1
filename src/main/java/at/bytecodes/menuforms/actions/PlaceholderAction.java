/*
 * Runs a "[placeholder]" action by stripping its tag and asking PlaceholderAPI to resolve the rest
 * for the player, logging the original line if that throws.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PlaceholderAction implements Action {
    private final MenuForms plugin;

    public PlaceholderAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        // Resolves the placeholder; the result is not used
        try {
            String placeholder = data.replaceFirst("^\\[placeholder\\]\\s*", "");
            PlaceholderAPI.setPlaceholders(player, placeholder);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to parse placeholder: " + data);
            e.printStackTrace();
        }
    }
}
