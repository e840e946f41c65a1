package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Stand-in for Bukkit's ItemMeta (not the real API): display name, lore, enchantments and flags.
 */
public class ItemMeta {
    private String displayName;
    private List<String> lore = new ArrayList<>();
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Set<ItemFlag> itemFlags = EnumSet.noneOf(ItemFlag.class);

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String name) { this.displayName = name; }

    /**
     * Returns the live list, empty when no lore is set, whereas Bukkit returns a copy, or null
     * when the item has no lore.
     */
    public List<String> getLore() { return lore; }

    public void setLore(List<String> lore) { this.lore = lore == null ? new ArrayList<>() : new ArrayList<>(lore); }

    public Map<Enchantment, Integer> getEnchants() { return enchants; }

    /**
     * Without ignoreLevelRestriction a level above 5 is refused.
     */
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The cap here is a fixed 5, whereas Bukkit checks the level against the enchantment's own
        // start and maximum levels.
        if (!ignoreLevelRestriction && level > 5) {
            return false;
        }
        enchants.put(ench, level);
        return true;
    }

    public void addItemFlags(ItemFlag... flags) { itemFlags.addAll(List.of(flags)); }

    public Set<ItemFlag> getItemFlags() { return itemFlags; }

    @Override
    public String toString() {
        return "name=\"" + displayName + "\" lore=" + lore + " enchants=" + enchants + " flags=" + itemFlags;
    }
}
