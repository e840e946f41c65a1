/*
 * Creates and removes chat commands at runtime from the custom-commands section of the plugin
 * config; each one is a CustomCommand that opens a named menu. The constructor reads the server's
 * CommandMap once by reflection, and every later register or unregister goes through that map,
 * doing nothing useful when it could not be read. registeredCommands maps each command name this
 * manager added to its executor and decides what unregisterAllCommands removes. For that reason
 * loadCustomCommands, and so reload, clears the previous set before building the new one.
 */
package at.bytecodes.menuforms.commands;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.menus.FormManager;
import at.bytecodes.menuforms.menus.MenuManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public class DynamicCommandManager {
    private final MenuForms plugin;
    private final FormManager formManager;
    private final MenuManager menuManager;
    /**
     * Holds only commands that reached commandMap.register, keyed by their configured name.
     */
    private final Map<String, CustomCommand> registeredCommands;
    private final Logger logger;
    /**
     * Null when the reflective lookup failed; each method that uses it checks for null first.
     */
    private CommandMap commandMap;
    
    public DynamicCommandManager(MenuForms plugin, FormManager formManager, MenuManager menuManager) {
        this.plugin = plugin;
        this.formManager = formManager;
        this.menuManager = menuManager;
        this.registeredCommands = new HashMap<>();
        this.logger = plugin.getLogger();
        
        setupCommandMap();
    }
    
    private void setupCommandMap() {
        try {
            // getDeclaredField looks only at the server's runtime class, not its superclasses. A
            // missing field ends in the catch and leaves commandMap null.
            Field commandMapField = plugin.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            this.commandMap = (CommandMap) commandMapField.get(plugin.getServer());
        } catch (Exception e) {
            logger.severe("Failed to get CommandMap: " + e.getMessage());
        }
    }

    /**
     * Load and register all custom commands from config
     */
    public void loadCustomCommands() {
        // Clear existing commands
        unregisterAllCommands();
        
        // The switch counts as enabled when the key is absent. When it is disabled, the commands
        // cleared above stay unregistered.
        if (!plugin.getConfig().getBoolean("custom-commands.enabled", true)) {
            logger.info("Custom commands are disabled in config.");
            return;
        }
        
        ConfigurationSection commandsSection = plugin.getConfig().getConfigurationSection("custom-commands.commands");
        if (commandsSection == null) {
            logger.info("No custom commands configured.");
            return;
        }
        
        // Each key is a command name and its value is the menu to open, so an entry "shop:
        // shop_menu" makes /shop open shop_menu.
        for (String commandName : commandsSection.getKeys(false)) {
            String menuName = commandsSection.getString(commandName);
            if (menuName == null || menuName.isEmpty()) {
                logger.warning("Invalid menu name for custom command: " + commandName);
                continue;
            }
            
            registerCustomCommand(commandName, menuName);
        }
        
        // Counts only commands that registered successfully.
        logger.info("Loaded " + registeredCommands.size() + " custom commands.");
    }

    /**
     * Register a custom command that opens a specific menu
     */
    public void registerCustomCommand(String commandName, String menuName) {
        try {
            if (commandMap == null) {
                logger.severe("CommandMap not available. Cannot register custom command: " + commandName);
                return;
            }
            
            // Create custom command executor
            CustomCommand customCommand = new CustomCommand(formManager, menuManager, commandName, menuName);
            
            // Create PluginCommand instance
            PluginCommand pluginCommand = createPluginCommand(commandName, plugin);
            // A null result means the reflective construction failed, and nothing is registered or
            // recorded.
            if (pluginCommand != null) {
                pluginCommand.setExecutor(customCommand);
                pluginCommand.setDescription("Custom menu command: " + menuName);
                pluginCommand.setUsage("/" + commandName);
                
                // Register with command map
                commandMap.register(plugin.getName(), pluginCommand);
                
                // register uses the plugin name as prefix, so the command is also known as
                // "<plugin name>:<command>", the label the unregister methods look it up by. The
                // name is recorded only after the map took it.
                registeredCommands.put(commandName, customCommand);
                logger.info("Registered custom command: /" + commandName + " -> " + menuName);
            } else {
                logger.warning("Failed to create PluginCommand for: " + commandName);
            }
            
        } catch (Exception e) {
            logger.severe("Failed to register custom command '" + commandName + "': " + e.getMessage());
        }
    }
    
    /**
     * Create a PluginCommand instance using reflection
     */
    private PluginCommand createPluginCommand(String name, Plugin plugin) {
        try {
            // PluginCommand's constructor is not public, so it is made accessible first. Any
            // failure is logged and null is returned.
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            return constructor.newInstance(name, plugin);
        } catch (Exception e) {
            logger.severe("Failed to create PluginCommand: " + e.getMessage());
            return null;
        }
    }

    /**
     * Unregister a custom command
     */
    public void unregisterCustomCommand(String commandName) {
        // Removing first means a name that was never registered does nothing and logs nothing.
        CustomCommand customCommand = registeredCommands.remove(commandName);
        if (customCommand != null && commandMap != null) {
            // The prefixed name is this plug-in's own command; the plain one may be another's.
            Command command = commandMap.getCommand(plugin.getName() + ":" + commandName);
            if (command != null) {
                command.unregister(commandMap);
                // removeIf on the values view deletes whole entries from the map, covering every
                // label that points to this command object.
                commandMap.getKnownCommands().values().removeIf(command::equals);
            }
            logger.info("Unregistered custom command: /" + commandName);
        }
    }

    /**
     * Unregister all custom commands
     */
    public void unregisterAllCommands() {
        if (commandMap != null) {
            for (String commandName : registeredCommands.keySet()) {
                Command command = commandMap.getCommand(plugin.getName() + ":" + commandName);
                if (command != null) {
                    command.unregister(commandMap);
                    // The map keeps an unregistered command's names, so they are removed too.
                    commandMap.getKnownCommands().values().removeIf(command::equals);
                }
            }
        }
        // The registry is emptied whether or not commandMap was available, so the next load starts
        // from nothing.
        registeredCommands.clear();
        logger.info("Unregistered all custom commands.");
    }

    /**
     * Get all registered custom commands
     */
    public Map<String, CustomCommand> getRegisteredCommands() {
        // Returns a copy, so callers cannot add or remove entries, but the CustomCommand objects
        // themselves are shared.
        return new HashMap<>(registeredCommands);
    }

    /**
     * Check if a command is a registered custom command
     */
    public boolean isCommandRegistered(String commandName) {
        // Uses an exact, case-sensitive match against the configured name.
        return registeredCommands.containsKey(commandName);
    }

    /**
     * Reload all custom commands
     */
    public void reload() {
        // loadCustomCommands already clears the old commands first, so no extra step is needed
        // here.
        loadCustomCommands();
    }
}
