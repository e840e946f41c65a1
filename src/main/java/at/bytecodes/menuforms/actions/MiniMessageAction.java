/*
 * Sends a "[minimessage]" action's text to the player, or to the whole server when built with
 * broadcast set. Before sending, a small set of MiniMessage-style tags is turned into § formatting
 * codes. execute strips the tag, resolves placeholders, converts the tags in parseMiniMessage and
 * then passes the result through ColorUtils.colorize. Any exception is logged with the original
 * line.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class MiniMessageAction implements Action {
    /**
     * The named colors in the order of their codes 0 to f.
     */
    private static final List<String> COLOR_NAMES = List.of("black", "dark_blue", "dark_green", "dark_aqua",
            "dark_red", "dark_purple", "gold", "gray", "dark_gray", "blue", "green", "aqua", "red",
            "light_purple", "yellow", "white");

    private final MenuForms plugin;
    /**
     * Fixed at construction. true sends through Server.broadcastMessage to everyone and false only
     * to the acting player; the one-argument constructor uses false.
     */
    private final boolean broadcast;

    public MiniMessageAction(MenuForms plugin) {
        this(plugin, false);
    }

    public MiniMessageAction(MenuForms plugin, boolean broadcast) {
        this.plugin = plugin;
        this.broadcast = broadcast;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String message = data.replaceFirst("^\\[minimessage\\]\\s*", "");
            message = PlaceholderAPI.setPlaceholders(player, message);
            
            // Simple MiniMessage support (converted to legacy color codes)
            message = parseMiniMessage(message);
            message = ColorUtils.colorize(message);

            if (broadcast) {
                player.getServer().broadcastMessage(message);
            } else {
                player.sendMessage(message);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to send minimessage: " + data);
            e.printStackTrace();
        }
    }

    /**
     * A tag is converted only when its text holds no '<' at the moment its step runs; otherwise
     * that tag is left as written. Example: "<gradient:red:blue>Hi</gradient>" becomes "§cHi".
     */
    private String parseMiniMessage(String message) {
        // Simple conversion of MiniMessage to legacy color codes; a gradient shows in its first color
        message = Pattern.compile("<gradient:([^:]+):([^>]+)>([^<]+)</gradient>").matcher(message)
                .replaceAll(m -> Matcher.quoteReplacement(colorCode(m.group(1)) + m.group(3)));
        // quoteReplacement keeps a $ or \ in the color or the text from being read as a group
        // reference.
        message = Pattern.compile("<color:([^>]+)>([^<]+)</color>").matcher(message)
                .replaceAll(m -> Matcher.quoteReplacement(colorCode(m.group(1)) + m.group(2)));
        // Each tag becomes one code in front of its text, and the closing tag is removed. For
        // example, "<bold>Hi</bold>" gives "§lHi".
        message = message.replaceAll("<bold>([^<]+)</bold>", "§l$1");
        message = message.replaceAll("<italic>([^<]+)</italic>", "§o$1");
        message = message.replaceAll("<underline>([^<]+)</underline>", "§n$1");
        message = message.replaceAll("<strikethrough>([^<]+)</strikethrough>", "§m$1");
        message = message.replaceAll("<obfuscated>([^<]+)</obfuscated>", "§k$1");
        return message;
    }

    /**
     * A color name or #rrggbb as a legacy code; anything else, such as a code letter, follows §.
     */
    private String colorCode(String color) {
        // Names are matched against COLOR_NAMES ignoring case, and the index becomes one hex
        // digit. For example, "gold" is 6 and gives "§6", while "red" is 12 and gives "§c".
        int index = COLOR_NAMES.indexOf(color.toLowerCase(Locale.ROOT));
        if (index >= 0) {
            return "§" + Integer.toHexString(index);
        }
        if (color.matches("#[0-9a-fA-F]{6}")) {
            // "#FF8800" becomes "§x§f§f§8§8§0§0": each hex digit gets its own § in front.
            return "§x" + color.substring(1).toLowerCase(Locale.ROOT).replaceAll(".", "§$0");
        }
        return "§" + color;
    }
}
