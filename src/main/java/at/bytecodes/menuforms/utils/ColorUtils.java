package at.bytecodes.menuforms.utils;

import at.bytecodes.menuforms.MenuForms;

import org.bukkit.ChatColor;

/**
 * Colour helpers for player messages: '&' codes become Minecraft colour codes.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    public static String colorize(String text) {
        return text == null ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }

    /**
     * The message at path in config.yml, or def when it is missing, colourized.
     */
    public static String getConfigMessage(MenuForms plugin, String path, String def) {
        return colorize(plugin.getConfig().getString(path, def));
    }

    /**
     * As above, with every placeholder in the message replaced by value.
     */
    public static String getConfigMessage(MenuForms plugin, String path, String def, String placeholder, String value) {
        return getConfigMessage(plugin, path, def).replace(placeholder, value);
    }
}
