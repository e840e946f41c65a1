package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class JsonMessageAction implements Action {
    private final MenuForms plugin;
    private final boolean broadcast;

    public JsonMessageAction(MenuForms plugin) {
        this(plugin, false);
    }

    public JsonMessageAction(MenuForms plugin, boolean broadcast) {
        this.plugin = plugin;
        this.broadcast = broadcast;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String jsonMessage = data.replaceFirst("^\\[json\\]\\s*", "");
            jsonMessage = PlaceholderAPI.setPlaceholders(player, jsonMessage);

            String message = parseJsonMessage(jsonMessage);
            // Colorized after parsing, so colour codes inside the extracted text are converted.
            message = ColorUtils.colorize(message);

            if (broadcast) {
                player.getServer().broadcastMessage(message);
            } else {
                player.sendMessage(message);
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to send JSON message: " + data);
            e.printStackTrace();
        }
    }

    /**
     * Pulls only the first "text" value out of a JSON string; other fields are dropped. Input with
     * no extractable value is returned unchanged, so plain text passes through.
     */
    private String parseJsonMessage(String jsonString) {
        try {
            if (jsonString.contains("\"text\"")) {
                // For {"text":"Hi"} start is 8, the value's opening quote, so end equals start and
                // the split below handles it.
                int start = jsonString.indexOf("\"text\"") + 7;
                int end = jsonString.indexOf("\"", start);
                if (end > start) {
                    return jsonString.substring(start, end);
                }
            }
            if (jsonString.contains("\"text\":")) {
                // In that example parts[1] is "Hi"}, and the text between its first two quotes,
                // Hi, is returned.
                String[] parts = jsonString.split("\"text\":");
                if (parts.length > 1) {
                    String textPart = parts[1];
                    if (textPart.startsWith("\"")) {
                        int end = textPart.indexOf("\"", 1);
                        if (end > 0) {
                            return textPart.substring(1, end);
                        }
                    }
                }
            }
        } catch (Exception e) {
            return jsonString;
        }
        return jsonString;
    }
}
