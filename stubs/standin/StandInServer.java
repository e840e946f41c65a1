package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in Minecraft server (not a real one): loads the plug-in that plugin.yml on the classpath
 * names, after stand-ins of the plug-ins it uses (PlaceholderAPI, Vault with an in-memory economy
 * and permissions, floodgate), and lets a person act as players from a console on standard input.
 * Everything shows on standard output.
 */
public class StandInServer {
    public static final List<String> STAND_INS = List.of("PlaceholderAPI", "Vault", "floodgate");
    private static final String HELP = String.join("\n",
            "join <player> | bedrock <player> | quit <player> | op|deop <player>",
            "grant|revoke <player> <permission> | world <player> <world> | gamemode <player> <mode>",
            "level <player> <n> | time <world> <ticks> | chat <player> <text or /command>",
            "click <player> <slot> | answer <player> <button> | closeform <player> | tick <n> | stop",
            "any other line runs as a console command, e.g. menureload");

    private final Server server = new Server();
    private final File folder;
    private FloodgateApi floodgate;
    private JavaPlugin plugin;

    /**
     * Plug-ins keep their data in plugins/ under folder.
     */
    public StandInServer(File folder) {
        this.folder = folder;
    }

    public Server getServer() { return server; }

    /**
     * Enables the named stand-ins, then loads and enables the plug-in as plugin.yml describes it.
     */
    @SuppressWarnings("unchecked")
    public JavaPlugin start(Collection<String> standIns) throws Exception {
        Bukkit.setServer(server);
        if (standIns.contains("PlaceholderAPI")) {
            enableStandIn("PlaceholderAPI", p -> { });
        }
        if (standIns.contains("Vault")) {
            enableStandIn("Vault", p -> {
                server.getServicesManager().register(Economy.class, new Bank(), p);
                server.getServicesManager().register(Permission.class, new Permission() {
                    @Override
                    public boolean playerAdd(Player player, String permission) {
                        player.setPermission(permission, true);
                        return true;
                    }

                    @Override
                    public boolean playerRemove(Player player, String permission) {
                        player.setPermission(permission, false);
                        return true;
                    }
                }, p);
            });
        }
        if (standIns.contains("floodgate")) {
            enableStandIn("floodgate", p -> floodgate = new FloodgateApi());
        }

        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalStateException("No plugin.yml on the classpath");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, "plugins/" + name));
        // Only command names are registered, so aliases, permissions and usage that plugin.yml
        // declares are ignored, unlike Bukkit, which registers aliases as well.
        Map<String, Object> commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
        for (String command : commands.keySet()) {
            server.getCommandMap().register(name, new PluginCommand(command, plugin));
        }
        server.getPluginManager().enablePlugin(plugin);
        return plugin;
    }

    private void enableStandIn(String name, Consumer<JavaPlugin> onEnable) {
        JavaPlugin standIn = new JavaPlugin() {
            @Override
            public void onEnable() {
                onEnable.accept(this);
            }
        };
        standIn.init(server, name, new File(folder, "plugins/" + name));
        server.getPluginManager().enablePlugin(standIn);
    }

    public void stop() {
        server.getPluginManager().disablePlugin(plugin);
    }

    public Player join(String name, boolean bedrock) {
        if (bedrock && floodgate == null) {
            throw new IllegalStateException("floodgate is not running");
        }
        Player player = server.addPlayer(name);
        if (bedrock) {
            floodgate.addPlayer(player);
        }
        server.show("[" + name + "] joined as a " + (bedrock ? "Bedrock" : "Java") + " player");
        return player;
    }

    public void quit(Player player) {
        server.removePlayer(player);
        if (floodgate != null) {
            floodgate.removePlayer(player.getUniqueId());
        }
        server.show("[" + player.getName() + "] left");
    }

    /**
     * A click at a raw slot of what the player has open; answers whether the click was cancelled.
     */
    public boolean click(Player player, int slot) {
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), slot, player);
        server.getPluginManager().callEvent(event);
        server.show("[" + player.getName() + "] clicked slot " + slot + (event.isCancelled() ? " (cancelled)" : ""));
        return event.isCancelled();
    }

    /**
     * The Bedrock player's answer to the open form: a button index, or "null" to close it.
     */
    public void answer(Player player, String rawResponse) {
        FloodgatePlayer floodgatePlayer = floodgate == null ? null : floodgate.getPlayer(player.getUniqueId());
        if (floodgatePlayer == null) {
            throw new IllegalArgumentException(player.getName() + " is not a Bedrock player");
        }
        floodgatePlayer.answer(rawResponse);
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    /**
     * Runs one console line; false when it is "stop".
     */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+", 3);
        try {
            switch (words[0]) {
                case "" -> { }
                case "help" -> server.show(HELP);
                case "stop" -> {
                    return false;
                }
                case "join" -> join(words[1], false);
                case "bedrock" -> join(words[1], true);
                case "quit" -> quit(player(words[1]));
                case "op" -> player(words[1]).setOp(true);
                case "deop" -> player(words[1]).setOp(false);
                case "grant" -> player(words[1]).setPermission(words[2], true);
                case "revoke" -> player(words[1]).setPermission(words[2], false);
                case "world" -> player(words[1]).setWorld(server.getWorld(words[2]));
                case "gamemode" -> player(words[1]).setGameMode(GameMode.valueOf(words[2].toUpperCase(Locale.ROOT)));
                case "level" -> player(words[1]).setLevel(Integer.parseInt(words[2]));
                case "time" -> server.getWorld(words[1]).setTime(Long.parseLong(words[2]));
                case "chat" -> player(words[1]).chat(words[2]);
                case "click" -> click(player(words[1]), Integer.parseInt(words[2]));
                case "answer" -> answer(player(words[1]), words[2]);
                case "closeform" -> answer(player(words[1]), "null");
                case "tick" -> server.getScheduler().tick(Long.parseLong(words[1]));
                default -> server.dispatchCommand(server.getConsoleSender(), line.trim());
            }
        } catch (RuntimeException e) {
            server.show("error: " + e.getMessage());
        }
        return true;
    }

    /**
     * Arguments: the working folder (default "run"), and --without-<stand-in> to leave one out.
     */
    public static void main(String[] args) throws Exception {
        List<String> options = List.of(args);
        File folder = new File(options.stream().filter(a -> !a.startsWith("--")).findFirst().orElse("run"));
        List<String> standIns = new ArrayList<>(STAND_INS);
        standIns.removeIf(s -> options.contains("--without-" + s));
        StandInServer standInServer = new StandInServer(folder);
        standInServer.start(standIns);
        standInServer.server.show("Server started in " + folder.getAbsolutePath() + "; type help for the console's lines.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && standInServer.handle(line)) {
            // one line at a time
        }
        standInServer.stop();
    }

    /**
     * Vault's economy in memory: a balance per player, which deposits raise and withdrawals lower,
     * never below zero.
     */
    private static final class Bank implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        @Override
        public double getBalance(Player player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

        @Override
        public boolean depositPlayer(Player player, double amount) {
            return change(player, amount);
        }

        @Override
        public boolean withdrawPlayer(Player player, double amount) {
            return change(player, -amount);
        }

        private boolean change(Player player, double amount) {
            double balance = getBalance(player) + amount;
            if (balance < 0) {
                player.getServer().show("[" + player.getName() + "] money: refused " + amount + ", balance " + getBalance(player));
                return false;
            }
            balances.put(player.getUniqueId(), balance);
            player.getServer().show("[" + player.getName() + "] money: " + (amount >= 0 ? "+" : "") + amount + ", balance " + balance);
            return true;
        }
    }
}
