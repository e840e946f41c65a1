/*
 * Holds one menu button read from a configuration section and turns it into a per-player item. The
 * constructor reads slot, material, name, lore, actions, conditions, glow, amount and enchantments
 * once, with defaults. createItem resolves placeholders and color codes for the given player on
 * each call. shouldDisplay passes the condition list to the plugin's ConditionChecker, and
 * executeActions passes the action list to the plugin's ActionExecutor.
 */
package at.bytecodes.menuforms.menus;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.actions.ActionExecutor;
import at.bytecodes.menuforms.conditions.ConditionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Button {
    private final ConfigurationSection config;
    private final MenuForms plugin;
    private final int slot;
    private final Material material;
    private final String displayName;
    private final List<String> lore;
    private final Map<Enchantment, Integer> enchantments;
    private final boolean glowing;
    private final List<String> actions;
    private final List<String> conditions;
    private final int amount;

    public Button(ConfigurationSection config, MenuForms plugin) {
        this.config = config;
        this.plugin = plugin;
        this.slot = config.getInt("slot", 0);
        // An unknown material name falls back to the default, as a missing one does.
        Material matched = Material.matchMaterial(config.getString("material", "STONE"));
        this.material = matched != null ? matched : Material.STONE;
        this.displayName = config.getString("display-name", "Button");
        // getStringList returns an empty list when the key is missing, so lore, actions and
        // conditions are empty rather than null.
        this.lore = config.getStringList("lore");
        this.actions = config.getStringList("actions");
        this.conditions = config.getStringList("conditions");
        this.glowing = config.getBoolean("glowing", false);
        this.amount = config.getInt("amount", 1);
        this.enchantments = new HashMap<>();

        // Load enchantments
        if (config.isConfigurationSection("enchantments")) {
            ConfigurationSection enchants = config.getConfigurationSection("enchantments");
            // Keys are looked up by legacy enchantment name. Unknown names are skipped, and a
            // level that is not a number becomes 0 through getInt.
            for (String enchantKey : enchants.getKeys(false)) {
                Enchantment enchant = Enchantment.getByName(enchantKey);
                if (enchant != null) {
                    enchantments.put(enchant, enchants.getInt(enchantKey));
                }
            }
        }
    }

    public ItemStack createItem(Player player) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        
        // getItemMeta is null for AIR; in that case the bare stack is returned without name, lore
        // or enchantments.
        if (meta != null) {
            // Set display name with placeholders
            String formattedName = ChatColor.translateAlternateColorCodes('&', 
                PlaceholderAPI.setPlaceholders(player, displayName));
            // Placeholders are resolved before '&' codes are translated, so color codes returned
            // by a placeholder are converted too.
            meta.setDisplayName(formattedName);

            // Create clean lore without any automatic text
            List<String> formattedLore = new ArrayList<>();
            for (String line : lore) {
                formattedLore.add(ChatColor.translateAlternateColorCodes('&',
                    PlaceholderAPI.setPlaceholders(player, line)));
            }
            meta.setLore(formattedLore);

            // Handle enchantments and glowing effect
            if (glowing && enchantments.isEmpty()) {
                // Add a simple glow effect with the enchantment hidden
                meta.addEnchant(Enchantment.LURE, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            } else {
                // Configured enchantments are added with level limits ignored and stay visible;
                // when any exist, the glowing flag adds nothing further.
                for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
                    meta.addEnchant(entry.getKey(), entry.getValue(), true);
                }
            }

            // getItemMeta hands out a copy, so the edited meta must be set back for the changes to
            // appear on the item.
            item.setItemMeta(meta);
        }

        return item;
    }

    public boolean shouldDisplay(Player player) {
        // A button with no conditions is always shown, while a missing ConditionChecker hides
        // every button that has conditions.
        if (conditions == null || conditions.isEmpty()) {
            return true;
        }
        
        ConditionChecker conditionChecker = plugin.getConditionChecker();
        if (conditionChecker == null) {
            plugin.getLogger().warning("ConditionChecker is not initialized!");
            return false;
        }
        
        return conditionChecker.checkConditions(player, conditions);
    }

    public void executeActions(Player player) {
        // Actions run without consulting the conditions; shouldDisplay is a separate call.
        ActionExecutor actionExecutor = plugin.getActionExecutor();
        if (actionExecutor == null) {
            plugin.getLogger().warning("ActionExecutor is not initialized!");
            return;
        }
        
        actionExecutor.executeActions(player, actions);
    }

    // Getters
    public ConfigurationSection getConfig() { return config; }
    public MenuForms getPlugin() { return plugin; }
    public int getSlot() { return slot; }
    public Material getMaterial() { return material; }
    public String getDisplayName() { return displayName; }
    public List<String> getLore() { return lore; }
    /**
     * Returns the button's own map, so changes made through it alter the enchantments that later
     * items receive.
     */
    public Map<Enchantment, Integer> getEnchantments() { return enchantments; }
    public boolean isGlowing() { return glowing; }
    public List<String> getActions() { return actions; }
    public List<String> getConditions() { return conditions; }
    public int getAmount() { return amount; }
}
