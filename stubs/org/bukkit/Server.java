/*
 * Server is a concrete class here, whereas in Bukkit it is an interface; it keeps players and
 * worlds in insertion-ordered maps and records every shown line as well as printing it.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Bukkit server (not the real API): holds the parts a plug-in calls, and prints
 * every line that a player or the console is shown to standard output, keeping it in getOutput().
 */
public class Server {
    /**
     * Declared on this class, as plug-ins read it by reflection.
     */
    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() { return "CONSOLE"; }

        @Override
        public void sendMessage(String message) { show("[CONSOLE] " + message); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };

    public void show(String line) {
        output.add(line);
        System.out.println(line);
    }

    public List<String> getOutput() { return output; }

    public CommandMap getCommandMap() { return commandMap; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public Messenger getMessenger() { return messenger; }

    public CommandSender getConsoleSender() { return console; }

    public PluginCommand getPluginCommand(String name) {
        Command command = commandMap.getCommand(name);
        return command instanceof PluginCommand ? (PluginCommand) command : null;
    }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(players.values()); }

    /**
     * Only an exact, case-sensitive name is found here, whereas Bukkit's getPlayer also matches
     * case-insensitively and by name prefix.
     */
    public Player getPlayer(String name) { return players.get(name); }

    public Player addPlayer(String name) {
        Player player = new Player(this, name, getWorld("world"));
        players.put(name, player);
        return player;
    }

    public void removePlayer(Player player) {
        players.remove(player.getName());
        player.setOnline(false);
    }

    /**
     * An unknown name creates and keeps a new world here, where Bukkit answers null.
     */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, n -> new World(this, n)); }

    public void broadcastMessage(String message) {
        players.values().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        show("[" + sender.getName() + "] command: /" + commandLine);
        if (!commandMap.dispatch(sender, commandLine)) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return true;
    }
}
