package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a Bukkit player (not the real API): keeps the player's state and shows on the
 * server's output, each line starting with the player's name, what the player is sent or does.
 */
public class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final UUID uniqueId;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private final InventoryView craftingView;
    private World world;
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openView;
    private boolean online = true;
    private boolean op;
    private int level;
    private int exp;
    private int totalExperience;

    public Player(Server server, String name, World world) {
        this.server = server;
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.world = world;
        this.craftingView = new InventoryView(new Inventory(null, 5, "Crafting"));
        this.openView = craftingView;
    }

    private void show(String line) { server.show("[" + name + "] " + line); }

    @Override
    public String getName() { return name; }

    public UUID getUniqueId() { return uniqueId; }

    public Server getServer() { return server; }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    @Override
    public void sendMessage(String message) { show("message: " + message); }

    /**
     * A node granted or revoked for the player answers as set; any other node is an operator's.
     */
    @Override
    public boolean hasPermission(String permission) { return permissions.getOrDefault(permission, op); }

    public void setPermission(String permission, boolean granted) {
        permissions.put(permission, granted);
        show("permission " + permission + ": " + granted);
    }

    public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    /**
     * A line starting with "/" runs as the player's command; anything else goes to everyone.
     */
    public void chat(String message) {
        if (message.startsWith("/")) {
            performCommand(message.substring(1));
        } else {
            server.broadcastMessage("<" + name + "> " + message);
        }
    }

    public boolean performCommand(String command) { return server.dispatchCommand(this, command); }

    public InventoryView openInventory(Inventory inventory) {
        openView = new InventoryView(inventory);
        show("opened inventory \"" + inventory.getTitle() + "\" (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                show("  slot " + slot + ": " + item);
            }
        }
        return openView;
    }

    public void closeInventory() {
        if (openView != craftingView) {
            show("closed inventory \"" + openView.getTitle() + "\"");
            openView = craftingView;
        }
    }

    /**
     * With no inventory open, the player's own crafting view, as on a server.
     */
    public InventoryView getOpenInventory() { return openView; }

    public World getWorld() { return world; }

    public void setWorld(World world) { this.world = world; }

    public Location getLocation() { return new Location(world, 0, 64, 0); }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        show("sound: " + sound + " volume " + volume + " pitch " + pitch);
    }

    /**
     * Refused on a channel the plug-in has not registered; the message is shown as the UTF
     * strings it holds, as BungeeCord messages are written.
     */
    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Channel " + channel + " is not registered for " + source.getName());
        }
        List<String> parts = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) {
                parts.add(in.readUTF());
            }
        } catch (IOException e) {
            parts.add("(" + message.length + " bytes)");
        }
        show("plugin message on " + channel + ": " + String.join(" ", parts));
    }

    public int getLevel() { return level; }

    public void setLevel(int level) {
        this.level = level;
        showExperience();
    }

    public void giveExpLevels(int amount) { setLevel(level + amount); }

    public int getTotalExperience() { return totalExperience; }

    /**
     * Sets the total only, as a server does; the level stays.
     */
    public void setTotalExperience(int exp) {
        this.totalExperience = exp;
        showExperience();
    }

    /**
     * Points go to the total and to the current level's bar, levelling up at the game's costs; as
     * on a server, negative points level down, and below level 0 the bar and the total are empty.
     */
    public void giveExp(int amount) {
        totalExperience = Math.max(0, totalExperience + amount);
        exp += amount;
        while (exp < 0 && level > 0) {
            exp += expToLevel(--level);
        }
        if (exp < 0) {
            exp = 0;
            totalExperience = 0;
        }
        while (exp >= expToLevel(level)) {
            exp -= expToLevel(level);
            level++;
        }
        showExperience();
    }

    private static int expToLevel(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    private void showExperience() { show("level " + level + ", total experience " + totalExperience); }

    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> values = metadata.computeIfAbsent(key, k -> new ArrayList<>());
        values.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        values.add(value);
        show("metadata " + key + " = " + value);
    }

    public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }

    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    public void removeMetadata(String key, Plugin owningPlugin) {
        if (metadata.getOrDefault(key, new ArrayList<>()).removeIf(v -> v.getOwningPlugin() == owningPlugin)) {
            show("metadata " + key + " removed");
        }
    }
}
