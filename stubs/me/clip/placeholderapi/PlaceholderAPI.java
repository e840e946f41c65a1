package me.clip.placeholderapi;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Stand-in for PlaceholderAPI (not the real plug-in): resolves a player's own placeholders from
 * the player's state; a placeholder it does not know stays as written.
 */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");

    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        if (player == null || text == null) {
            return text;
        }
        Matcher matcher = PLACEHOLDER.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = resolve(player, matcher.group(1).toLowerCase(Locale.ROOT));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String resolve(Player player, String identifier) {
        // A fixed set of player placeholders resolves here with no expansion installed, whereas
        // the real PlaceholderAPI resolves only placeholders of registered expansions and leaves
        // the rest as written.
        return switch (identifier) {
            case "player_name" -> player.getName();
            case "player_uuid" -> player.getUniqueId().toString();
            case "player_level" -> String.valueOf(player.getLevel());
            case "player_total_exp" -> String.valueOf(player.getTotalExperience());
            case "player_world" -> player.getWorld().getName();
            case "player_world_time" -> String.valueOf(player.getWorld().getTime());
            case "player_gamemode" -> player.getGameMode().name();
            case "player_is_op" -> String.valueOf(player.isOp());
            default -> null;
        };
    }
}
