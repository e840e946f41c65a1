package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class MiniMessageAction implements Action {
    private final MenuForms plugin;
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

    private String parseMiniMessage(String message) {
        // Simple conversion of MiniMessage to legacy color codes
        message = message.replaceAll("<gradient:([^:]+):([^>]+)>([^<]+)</gradient>", "§x$1$3§x$2");
        message = message.replaceAll("<color:([^>]+)>([^<]+)</color>", "§$1$2");
        message = message.replaceAll("<bold>([^<]+)</bold>", "§l$1");
        message = message.replaceAll("<italic>([^<]+)</italic>", "§o$1");
        message = message.replaceAll("<underline>([^<]+)</underline>", "§n$1");
        message = message.replaceAll("<strikethrough>([^<]+)</strikethrough>", "§m$1");
        message = message.replaceAll("<obfuscated>([^<]+)</obfuscated>", "§k$1");
        return message;
    }
}
