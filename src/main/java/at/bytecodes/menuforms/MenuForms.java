/*
 * Bootstraps the plugin. onEnable stores the static instance, writes the default config and hooks
 * Vault. It then builds the condition checker, action executor, menu and form managers and the
 * dynamic command manager, binds the two plugin.yml commands and the listener, and registers the
 * BungeeCord outgoing channel. Last it loads menus and custom commands. The managers receive this
 * plugin or each other and reach shared services, such as the Vault economy, through the getters
 * here. reload re-reads the config and reloads menus and custom commands on the same manager
 * objects built at enable time.
 */
package at.bytecodes.menuforms;

import at.bytecodes.menuforms.actions.ActionExecutor;
import at.bytecodes.menuforms.commands.DynamicCommandManager;
import at.bytecodes.menuforms.commands.MenuCommand;
import at.bytecodes.menuforms.commands.ReloadCommand;
import at.bytecodes.menuforms.conditions.ConditionChecker;
import at.bytecodes.menuforms.listeners.MenuListener;
import at.bytecodes.menuforms.menus.FormManager;
import at.bytecodes.menuforms.menus.MenuManager;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class MenuForms extends JavaPlugin {
    /**
     * Set at the start of onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static MenuForms instance;
    private MenuManager menuManager;
    private FormManager formManager;
    private ConditionChecker conditionChecker;
    private ActionExecutor actionExecutor;
    private DynamicCommandManager customCommandManager;
    /**
     * Null when Vault or an economy provider is absent; EconomyAction checks for null before using
     * it.
     */
    private Economy economy;
    /**
     * Null when Vault or a permission provider is absent; it is set only in setupVault.
     */
    private Permission permission;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // Initialize Vault
        setupVault();

        // Initialize components
        this.conditionChecker = new ConditionChecker(this);
        this.actionExecutor = new ActionExecutor(this);
        this.menuManager = new MenuManager(this);
        // FormManager takes the menu manager built on the line above, and the command manager
        // takes both, so this construction order must hold.
        this.formManager = new FormManager(menuManager, this);
        this.customCommandManager = new DynamicCommandManager(this, formManager, menuManager);

        // Register commands and listeners
        registerCommand("menu", new MenuCommand(formManager, menuManager));
        registerCommand("menureload", new ReloadCommand(this));
        getServer().getPluginManager().registerEvents(new MenuListener(this), this);

        // Initialize BungeeCord messaging
        setupBungeeCord();

        // Load menus and commands
        menuManager.loadMenus();
        // Custom commands load last, once every manager exists and menus are loaded.
        customCommandManager.loadCustomCommands();

        // Start floodgate check
        getServer().getScheduler().runTaskLater(this, () -> {
            // Runs 60 ticks after enable, about three seconds at the normal 20 ticks per second.
            formManager.startFloodgateCheck();
        }, 60L);

        getLogger().info("MenuForms wurde aktiviert!");
    }

    /**
     * getCommand returns null for a name not declared in plugin.yml. That case is logged as severe
     * and skipped, so enabling carries on.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand command = getCommand(name);
        if (command != null) {
            command.setExecutor(executor);
        } else {
            getLogger().severe("Befehl konnte nicht registriert werden: " + name);
        }
    }

    @Override
    public void onDisable() {
        getLogger().info("MenuForms wurde deaktiviert!");
    }

    /**
     * Re-reads config.yml from disk first, then reloads menus and custom commands on the existing
     * manager objects.
     */
    public void reload() {
        reloadConfig();
        menuManager.reloadMenus();
        customCommandManager.reload();
        getLogger().info("Konfiguration neu geladen!");
    }

    public static MenuForms getInstance() {
        return instance;
    }

    public MenuManager getMenuManager() { return menuManager; }
    public FormManager getFormManager() { return formManager; }
    public ConditionChecker getConditionChecker() { return conditionChecker; }
    public ActionExecutor getActionExecutor() { return actionExecutor; }
    public DynamicCommandManager getCustomCommandManager() { return customCommandManager; }

    /**
     * Economy and Permission are looked up separately, so one can be hooked while the other stays
     * null. Without Vault both stay null and only a warning is logged.
     */
    private void setupVault() {
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager()
                    .getRegistration(Economy.class);
            if (economyProvider != null) {
                economy = economyProvider.getProvider();
                getLogger().info("Vault Economy hooked successfully!");
            } else {
                getLogger().warning("Vault Economy not found!");
            }

            RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager()
                    .getRegistration(Permission.class);
            if (permissionProvider != null) {
                permission = permissionProvider.getProvider();
                getLogger().info("Vault Permission hooked successfully!");
            } else {
                getLogger().warning("Vault Permission not found!");
            }
        } else {
            getLogger().warning("Vault not found! Economy and Permission actions will not work.");
        }
    }

    public Economy getEconomy() { return economy; }
    public Permission getPermission() { return permission; }

    /**
     * ConnectAction sends its Connect requests on this channel, and Bukkit only lets a plugin send
     * on outgoing channels it has registered.
     */
    private void setupBungeeCord() {
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        getLogger().info("BungeeCord messaging channel registered!");
    }
}
