/*
 * Runs a command after placeholder replacement, either as the player or, when asConsole is set, as
 * the console. A <delay=N> marker schedules it N ticks later instead.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class CommandAction implements Action {
    private final boolean asConsole;
    private final MenuForms plugin;

    public CommandAction(MenuForms plugin) {
        this(plugin, false);
    }

    public CommandAction(MenuForms plugin, boolean asConsole) {
        this.plugin = plugin;
        this.asConsole = asConsole;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String command = extractCommand(data);
            command = PlaceholderAPI.setPlaceholders(player, command);

            // Placeholders are already resolved here, so a delayed command uses the values from
            // when it was scheduled. Any text containing <delay= takes this path; if no digits and
            // closing > follow, nothing runs.
            if (command.contains("<delay=")) {
                handleDelayedCommand(player, command);
                return;
            }

            if (asConsole) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            } else {
                player.performCommand(command);
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to execute command action: " + data);
            e.printStackTrace();
        }
    }

    private String extractCommand(String action) {
        // Removes any leading [word] tag, not only one particular tag, plus the spaces after it.
        return action.replaceFirst("^\\[\\w+\\]\\s*", "");
    }

    private void handleDelayedCommand(Player player, String command) {
        Pattern delayPattern = Pattern.compile("<delay=(\\d+)>");
        Matcher matcher = delayPattern.matcher(command);
        if (matcher.find()) {
            // Example: "<delay=40>say hi" waits 40 ticks, two seconds at 20 ticks per second, then
            // runs "say hi". Only the first marker sets the delay, but every marker is removed. A
            // number too large for int throws NumberFormatException, which execute logs.
            int delayTicks = Integer.parseInt(matcher.group(1));
            String finalCommand = command.replaceAll("<delay=\\d+>", "");

            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Console commands run even if the player has left, while player commands are
                // dropped when the player is offline.
                if (asConsole) {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
                } else if (player.isOnline()) {
                    player.performCommand(finalCommand);
                }
            }, delayTicks);
        }
    }
}
