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
                // The value starts after the first quote past "text", where only a colon and spaces
                // may stand between: {"text":"Hi"} and {"text": "Hi"} both give Hi.
                int key = jsonString.indexOf("\"text\"") + 6;
                int start = jsonString.indexOf("\"", key) + 1;
                int end = jsonString.indexOf("\"", start);
                if (start > 0 && jsonString.substring(key, start - 1).trim().equals(":") && end >= start) {
                    return jsonString.substring(start, end);
                }
            }
            if (jsonString.contains("\"text\":")) {
                // Reached when the first "text" is not a key, as in {"a":"text","text":"Hi"}:
                // parts[1] is "Hi"}, and the text between its first two quotes, Hi, is returned.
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
