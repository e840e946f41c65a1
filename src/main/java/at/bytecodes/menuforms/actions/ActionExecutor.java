/*
 * Turns configured action strings of the form [type] data into calls on registered Action
 * handlers. The constructor fills a map from lower-cased type to handler. executeActions parses
 * each string with ACTION_PATTERN, looks up the type and hands the player and the text after the
 * tag to that handler. Several types share one class and differ only by a constructor flag, such
 * as console, which runs commands as the console sender.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

public class ActionExecutor {
    private final MenuForms plugin;
    /**
     * Keyed by lower-case type; a later registration under the same type replaces the earlier one.
     */
    private final Map<String, Action> actions;
    /**
     * Group 1 is the tag, group 2 everything after it, which may be empty, as for "[close]".
     * Example: "[message] Hi" gives type "message" and data "Hi".
     */
    private final Pattern ACTION_PATTERN = Pattern.compile("\\[(\\w+)\\](.*)");

    public ActionExecutor(MenuForms plugin) {
        this.plugin = plugin;
        this.actions = new HashMap<>();
        registerDefaultActions();
    }

    private void registerDefaultActions() {
        // Command actions
        registerAction("command", new CommandAction(plugin));
        // command and commandevent get the same plain CommandAction, while console passes true so
        // the command is dispatched as the console sender.
        registerAction("console", new CommandAction(plugin, true));
        registerAction("commandevent", new CommandAction(plugin));

        // Message actions
        registerAction("message", new MessageAction(plugin));
        registerAction("broadcast", new BroadcastAction(plugin));
        registerAction("minimessage", new MiniMessageAction(plugin));
        registerAction("minibroadcast", new MiniMessageAction(plugin, true));
        registerAction("json", new JsonMessageAction(plugin));
        registerAction("jsonbroadcast", new JsonMessageAction(plugin, true));
        registerAction("chat", new ChatAction(plugin));

        // Menu actions
        registerAction("close", new CloseMenuAction(plugin));
        registerAction("refresh", new RefreshMenuAction(plugin));
        registerAction("connect", new ConnectAction(plugin));

        // Sound actions
        registerAction("sound", new SoundAction(plugin));
        registerAction("broadcastsound", new BroadcastSoundAction(plugin));
        registerAction("broadcastsoundworld", new BroadcastSoundAction(plugin, true));

        // Economy actions
        registerAction("givemoney", new EconomyAction(plugin, true));
        registerAction("takemoney", new EconomyAction(plugin, false));

        // Experience actions
        registerAction("giveexp", new ExperienceAction(plugin, true));
        registerAction("takeexp", new ExperienceAction(plugin, false));

        // Permission actions
        registerAction("givepermission", new PermissionAction(plugin, true));
        registerAction("takepermission", new PermissionAction(plugin, false));

        // Meta actions
        registerAction("meta", new MetaAction(plugin));
        registerAction("placeholder", new PlaceholderAction(plugin));
    }

    /**
     * Lower-cases the key so tags match in any case: [MESSAGE] and [message] reach the same
     * handler.
     */
    public void registerAction(String type, Action action) {
        actions.put(type.toLowerCase(), action);
    }

    public void executeActions(Player player, List<String> actionStrings) {
        // A null or empty list does nothing. Otherwise the entries run in list order.
        if (actionStrings == null || actionStrings.isEmpty()) return;

        for (String actionStr : actionStrings) {
            if (actionStr == null || actionStr.trim().isEmpty()) continue;

            // Each string has its own try block, so a failing action is logged and the remaining
            // ones still run.
            try {
                // find() rather than matches() lets the tag stand after other text, which is then
                // dropped: "x [message] Hi" runs message with data Hi. The data also stops at the
                // first line break, because . does not match one.
                Matcher matcher = ACTION_PATTERN.matcher(actionStr.trim());
                if (matcher.find()) {
                    String type = matcher.group(1).toLowerCase();
                    // Trimmed, so handlers get the text without the tag or surrounding spaces;
                    // "[close]" gives an empty string.
                    String data = matcher.group(2).trim();

                    Action action = actions.get(type);
                    if (action != null) {
                        action.execute(player, data);
                    } else {
                        plugin.getLogger().warning("Unknown action type: " + type);
                    }
                } else {
                    plugin.getLogger().warning("Invalid action format: " + actionStr);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to execute action: " + actionStr);
                e.printStackTrace();
            }
        }
    }
}
