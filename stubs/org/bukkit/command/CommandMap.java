package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for Bukkit's command map (not the real API): known commands by name and by
 * "prefix:name", run by the server for players and the console.
 */
public class CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    /**
     * As on a server, a name already taken keeps its command, and the new one gets only
     * "prefix:name".
     */
    public boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.putIfAbsent(name, command);
        knownCommands.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + name, command);
        return command.register(this);
    }

    /**
     * As on a server, an unregistered command is still found until its names leave this map.
     */
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    public Map<String, Command> getKnownCommands() { return knownCommands; }

    /**
     * Runs "label args..." and answers false for an unknown label.
     */
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command command = getCommand(parts[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
}
