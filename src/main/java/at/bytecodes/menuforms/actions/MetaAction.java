/*
 * Carries out a "[meta]" action line by changing metadata values stored on the player under a key,
 * owned by this plugin. execute strips the tag, resolves PlaceholderAPI placeholders, splits the
 * rest into operation, key, type and value, and dispatches to one helper per operation. add and
 * subtract read the current number, compute the new one and write it back through setMeta as text,
 * so setMeta is the one place that parses and stores typed values; switch does the same with a
 * boolean. Any exception, such as a number that does not parse, is logged with the original line
 * and stops there.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public class MetaAction implements Action {
    private final MenuForms plugin;

    public MetaAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            // Only a leading "[meta]" tag and the spaces after it are removed. Placeholders are
            // resolved afterwards, so their values take part in the parsing below.
            String metaData = data.replaceFirst("^\\[meta\\]\\s*", "");
            metaData = PlaceholderAPI.setPlaceholders(player, metaData);

            // Parse: operation key [type value]; remove and switch need only the key
            Pattern pattern = Pattern.compile("(\\w+)\\s+(\\w+)(?:\\s+(\\w+)\\s+(.+))?");
            Matcher matcher = pattern.matcher(metaData);
            
            // find() takes the first match anywhere in the text, and text with fewer than two
            // words matches nothing, so the action does nothing. Example: "add coins int 5" gives
            // operation add, key coins, type int and value 5, while "remove coins" leaves type
            // empty and value null.
            if (matcher.find()) {
                // The operation is lower-cased so "SET" also works, but the key keeps its case.
                String operation = matcher.group(1).toLowerCase();
                String key = matcher.group(2);
                // Type and value only come as a pair. "set flag boolean" with no value leaves type
                // empty, which setMeta then reports as an unknown type.
                String type = matcher.group(3) == null ? "" : matcher.group(3).toLowerCase();
                String value = matcher.group(4);

                switch (operation) {
                    case "set":
                        setMeta(player, key, type, value);
                        break;
                    case "remove":
                        removeMeta(player, key);
                        break;
                    case "add":
                        addMeta(player, key, type, value);
                        break;
                    case "subtract":
                        subtractMeta(player, key, type, value);
                        break;
                    case "switch":
                        switchMeta(player, key);
                        break;
                    default:
                        plugin.getLogger().warning("Unknown meta operation: " + operation);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to execute meta action: " + data);
            e.printStackTrace();
        }
    }

    /**
     * Stores the value as the Java type named by type, replacing this plugin's earlier value for
     * the key. A value that does not parse throws NumberFormatException up to execute. boolean
     * never fails, because anything other than "true" in any case becomes false.
     */
    private void setMeta(Player player, String key, String type, String value) {
        switch (type) {
            case "string":
                player.setMetadata(key, new FixedMetadataValue(plugin, value));
                break;
            case "int":
                player.setMetadata(key, new FixedMetadataValue(plugin, Integer.parseInt(value)));
                break;
            case "double":
                player.setMetadata(key, new FixedMetadataValue(plugin, Double.parseDouble(value)));
                break;
            case "boolean":
                player.setMetadata(key, new FixedMetadataValue(plugin, Boolean.parseBoolean(value)));
                break;
            default:
                plugin.getLogger().warning("Unknown meta type: " + type);
        }
    }

    private void removeMeta(Player player, String key) {
        player.removeMetadata(key, plugin);
    }

    private void addMeta(Player player, String key, String type, String value) {
        if (type.equals("int") || type.equals("double")) {
            // A missing key or a non-numeric stored value counts as 0, so add on a new key starts
            // from zero. Example: with 3 stored, "add coins int 5" gives 8.0, which is written as
            // "8".
            double currentValue = getNumericMeta(player, key, type);
            double addValue = Double.parseDouble(value);
            setMeta(player, key, type, formatNumber(type, currentValue + addValue));
        }
    }

    private void subtractMeta(Player player, String key, String type, String value) {
        if (type.equals("int") || type.equals("double")) {
            double currentValue = getNumericMeta(player, key, type);
            double subtractValue = Double.parseDouble(value);
            // Example: with 3 stored, "subtract coins int 2.5" gives 0.5, and the int cast in
            // formatNumber truncates that to 0.
            setMeta(player, key, type, formatNumber(type, currentValue - subtractValue));
        }
    }

    // Integer.parseInt rejects "5.0", so int results are written without a fraction
    private String formatNumber(String type, double number) {
        if (type.equals("int")) {
            // The cast drops the fraction toward zero, so -1.5 becomes -1.
            return String.valueOf((int) number);
        }
        return String.valueOf(number);
    }

    private void switchMeta(Player player, String key) {
        // A missing or non-boolean value reads as false, so the first switch on a key stores true.
        boolean currentValue = getBooleanMeta(player, key);
        setMeta(player, key, "boolean", String.valueOf(!currentValue));
    }

    private double getNumericMeta(Player player, String key, String type) {
        if (player.hasMetadata(key)) {
            // Only the first metadata value listed for the key is read, whichever plugin stored
            // it.
            Object value = player.getMetadata(key).get(0).value();
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
        }
        return 0.0;
    }

    private boolean getBooleanMeta(Player player, String key) {
        if (player.hasMetadata(key)) {
            Object value = player.getMetadata(key).get(0).value();
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }
        return false;
    }
}
