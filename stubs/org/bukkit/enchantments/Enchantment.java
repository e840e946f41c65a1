/*
 * Only ten enchantments exist here, so getByName answers null for any other Bukkit name, such as
 * KNOCKBACK, that Bukkit itself resolves.
 */
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Bukkit's enchantments (not the real API): common ones under their Bukkit names.
 */
public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    public static final Enchantment PROTECTION_ENVIRONMENTAL = new Enchantment("PROTECTION_ENVIRONMENTAL");
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL");
    public static final Enchantment FIRE_ASPECT = new Enchantment("FIRE_ASPECT");
    public static final Enchantment DIG_SPEED = new Enchantment("DIG_SPEED");
    public static final Enchantment SILK_TOUCH = new Enchantment("SILK_TOUCH");
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY");
    public static final Enchantment LOOT_BONUS_BLOCKS = new Enchantment("LOOT_BONUS_BLOCKS");
    public static final Enchantment ARROW_INFINITE = new Enchantment("ARROW_INFINITE");
    public static final Enchantment LURE = new Enchantment("LURE");
    public static final Enchantment MENDING = new Enchantment("MENDING");

    private final String name;

    private Enchantment(String name) {
        this.name = name;
        BY_NAME.put(name, this);
    }

    /**
     * Null for an unknown name.
     */
    public static Enchantment getByName(String name) { return name == null ? null : BY_NAME.get(name); }

    @Override
    public String toString() { return name; }
}
