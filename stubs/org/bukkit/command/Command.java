package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command (not the real API): a named command that is registered with at
 * most one command map at a time.
 */
public abstract class Command {
    private final String name;
    private String description = "";
    private String usage = "";
    private CommandMap commandMap;

    protected Command(String name) {
        this.name = name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    public String getName() { return name; }

    public void setDescription(String description) { this.description = description; }

    public String getUsage() { return usage; }

    public void setUsage(String usage) { this.usage = usage; }

    public boolean register(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) {
            return false;
        }
        this.commandMap = commandMap;
        return true;
    }

    /**
     * Only the map it is registered with can unregister it; the map keeps its names.
     */
    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap != commandMap) {
            return false;
        }
        this.commandMap = null;
        return true;
    }
}
