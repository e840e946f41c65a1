package org.geysermc.floodgate.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

/**
 * Stand-in for the Floodgate API (not the real plug-in): knows the players who joined as Bedrock
 * players. The stand-in floodgate plug-in creates it on enable.
 */
public class FloodgateApi {
    private static FloodgateApi instance;
    private final Map<UUID, FloodgatePlayer> players = new HashMap<>();

    public FloodgateApi() {
        instance = this;
    }

    public static FloodgateApi getInstance() { return instance; }

    public boolean isFloodgatePlayer(UUID uuid) { return players.containsKey(uuid); }

    /**
     * Null for a Java player.
     */
    public FloodgatePlayer getPlayer(UUID uuid) { return players.get(uuid); }

    public FloodgatePlayer addPlayer(Player player) {
        FloodgatePlayer floodgatePlayer = new FloodgatePlayer(player);
        players.put(player.getUniqueId(), floodgatePlayer);
        return floodgatePlayer;
    }

    public void removePlayer(UUID uuid) { players.remove(uuid); }
}
