package org.bukkit;

/**
 * Stand-in for a Bukkit location (not the real API).
 */
public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() { return world.getName() + " " + x + "," + y + "," + z; }
}
