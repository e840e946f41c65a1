package org.bukkit;

import java.util.Locale;

/**
 * Stand-in for Bukkit's materials (not the real API): a set of common item materials.
 */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, COBBLESTONE, OAK_LOG, OAK_PLANKS, OAK_SIGN, CHEST, BARRIER, BEDROCK,
    GLASS, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE,
    DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, COAL, REDSTONE, LAPIS_LAZULI, NETHER_STAR,
    DIAMOND_SWORD, IRON_SWORD, DIAMOND_PICKAXE, BOW, ARROW, SHIELD, FISHING_ROD,
    PAPER, BOOK, WRITABLE_BOOK, ENCHANTED_BOOK, MAP, COMPASS, CLOCK, NAME_TAG,
    APPLE, BREAD, COOKED_BEEF, GOLDEN_APPLE, CAKE, EXPERIENCE_BOTTLE, ENDER_PEARL, ENDER_EYE,
    PLAYER_HEAD, EMERALD_BLOCK, DIAMOND_BLOCK, GOLD_BLOCK, BEACON, ANVIL, CRAFTING_TABLE, FURNACE,
    GRASS, RED_BED, TNT, HOPPER, MINECART, OAK_DOOR, LEVER, TORCH, LANTERN, FEATHER, STRING;

    /**
     * Finds a material by name, ignoring case, a "minecraft:" prefix, and spaces or dashes for
     * underscores; null for an unknown name.
     */
    public static Material matchMaterial(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ \\-]", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
