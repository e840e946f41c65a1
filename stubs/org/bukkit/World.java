package org.bukkit;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.entity.Player;

/**
 * Stand-in for a Bukkit world (not the real API): a name, a time of day and the players in it.
 */
public class World {
    private final Server server;
    private final String name;
    private long time;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public long getTime() { return time; }

    public void setTime(long time) { this.time = time % 24000; }

    public List<Player> getPlayers() {
        return server.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).collect(Collectors.toList());
    }
}
