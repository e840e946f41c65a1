/*
 * Standalone placeholder predicate. After stripping "placeholder:", it either compares a resolved
 * placeholder with a literal using one of six operators, or requires the placeholder alone to
 * resolve to "true". The comparison pattern is compiled on every call. compareValues parses both
 * sides as doubles before falling back to case-insensitive text equality.
 */
package at.bytecodes.menuforms.conditions;

import at.bytecodes.menuforms.MenuForms;

import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class PlaceholderCondition implements BiPredicate<Player, String> {
    private final MenuForms plugin;

    public PlaceholderCondition(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean test(Player player, String condition) {
        try {
            String placeholderExpr = condition.replace("placeholder:", "").trim();
            
            // Operation support (==, !=, >, <, >=, <=)
            Pattern pattern = Pattern.compile("(.+?)\\s*(==|!=|>=|<=|>|<)\\s*(.+)");
            Matcher matcher = pattern.matcher(placeholderExpr);
            
            // For "player_health < 5", the first group is player_health, which is resolved as
            // %player_health%, and the third group is the literal 5.
            if (matcher.find()) {
                String placeholderValue = matcher.group(1);
                String operator = matcher.group(2);
                String compareValue = matcher.group(3);
                
                // Get current value of the placeholder
                String actualValue = PlaceholderAPI.setPlaceholders(player, "%" + placeholderValue + "%");
                
                // Make comparison
                return compareValues(actualValue, operator, compareValue);
            }
            
            // Simple Placeholder without Operation
            String placeholderValue = PlaceholderAPI.setPlaceholders(player, "%" + placeholderExpr + "%");
            // Only "true" in any case passes; values such as "yes" or "1" fail.
            return Boolean.parseBoolean(placeholderValue) || "true".equalsIgnoreCase(placeholderValue);
        } catch (Exception e) {
            // Any exception, including one raised inside compareValues, is logged here and yields
            // false.
            plugin.getLogger().warning("Failed to check placeholder condition: " + condition);
            return false;
        }
    }

    private boolean compareValues(String actualValue, String operator, String compareValue) {
        try {
            // A null actualValue makes parseDouble throw NullPointerException, which this method
            // does not catch; the catch in test turns it into false.
            double actual = Double.parseDouble(actualValue);
            double compare = Double.parseDouble(compareValue);

            return switch (operator) {
                case "==" -> actual == compare;
                case "!=" -> actual != compare;
                case ">" -> actual > compare;
                case "<" -> actual < compare;
                case ">=" -> actual >= compare;
                case "<=" -> actual <= compare;
                default -> false;
            };
        } catch (NumberFormatException e) {
            // If not numbers, treat as strings
            return switch (operator) {
                // Non-numeric sides support only == and !=, ignoring case; any other operator
                // returns false.
                case "==" -> actualValue.equalsIgnoreCase(compareValue);
                case "!=" -> !actualValue.equalsIgnoreCase(compareValue);
                default -> false;
            };
        }
    }
}
