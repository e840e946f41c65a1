package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's PluginCommand (not the real API): a command of a plug-in that runs its
 * executor.
 */
public class PluginCommand extends Command {
    private final Plugin owningPlugin;
    private CommandExecutor executor;

    /**
     * Public here so that the stand-in server can create the commands that plugin.yml declares.
     */
    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owningPlugin = owner;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor == null) {
            return false;
        }
        boolean success = executor.onCommand(sender, this, label, args);
        if (!success && !getUsage().isEmpty()) {
            sender.sendMessage(getUsage().replace("<command>", label));
        }
        return success;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public CommandExecutor getExecutor() { return executor; }

    public Plugin getPlugin() { return owningPlugin; }
}
