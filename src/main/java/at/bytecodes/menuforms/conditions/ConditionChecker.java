/*
 * Evaluates menu condition strings for a player. checkConditions requires every non-blank entry to
 * pass. Each entry is one of three things: a chain joined by && or ||, a typed condition such as
 * "world:" whose handler comes from the type-to-predicate map, or a bare permission node. The
 * constructor fills the map with five built-in handlers, and registerCondition can add more. The
 * placeholder and time handlers share one comparison regex and compareValues, which compares
 * numerically when both sides parse as doubles and otherwise compares text.
 */
package at.bytecodes.menuforms.conditions;

import at.bytecodes.menuforms.MenuForms;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class ConditionChecker {
    private final MenuForms plugin;
    /**
     * registerCondition stores keys lower-cased, but checkCondition matches the raw prefix, so a
     * typed prefix only matches when it is written in lower case.
     */
    private final Map<String, BiPredicate<Player, String>> conditions;
    /**
     * The lazy first group stops at the first operator. Two-character operators are listed before
     * > and <, so "level>=5" splits as level, >=, 5 rather than level, >, =5.
     */
    private final Pattern COMPARISON_PATTERN = Pattern.compile("(.+?)\\s*(==|!=|>=|<=|>|<)\\s*(.+)");
    /**
     * Used only to detect and split on && and ||; a single & or | does not match.
     */
    private final Pattern LOGIC_PATTERN = Pattern.compile("(&&|\\|\\|)");

    public ConditionChecker(MenuForms plugin) {
        this.plugin = plugin;
        this.conditions = new HashMap<>();
        registerDefaultConditions();
    }

    private void registerDefaultConditions() {
        registerCondition("permission", this::checkPermission);
        registerCondition("placeholder", this::checkPlaceholder);
        registerCondition("world", this::checkWorld);
        registerCondition("gamemode", this::checkGamemode);
        registerCondition("time", this::checkTime);
    }

    public void registerCondition(String type, BiPredicate<Player, String> condition) {
        conditions.put(type.toLowerCase(), condition);
    }

    /**
     * A null or empty list passes and blank entries are skipped. The first failing entry stops
     * evaluation and returns false.
     */
    public boolean checkConditions(Player player, List<String> conditionStrings) {
        if (conditionStrings == null || conditionStrings.isEmpty()) {
            return true;
        }

        for (String conditionString : conditionStrings) {
            if (conditionString == null || conditionString.trim().isEmpty()) {
                continue;
            }
            if (!checkCondition(player, conditionString.trim())) {
                return false;
            }
        }
        return true;
    }

    private boolean checkCondition(Player player, String conditionString) {
        if (conditionString == null || conditionString.trim().isEmpty()) {
            return true;
        }

        // Check for logical operators
        if (LOGIC_PATTERN.matcher(conditionString).find()) {
            // Logic is checked before type prefixes, so "world:a || world:b" is split into two
            // typed conditions instead of handing "a || world:b" to the world handler.
            return evaluateLogicalExpression(player, conditionString);
        }

        // Handle typed conditions
        for (Map.Entry<String, BiPredicate<Player, String>> entry : conditions.entrySet()) {
            if (conditionString.startsWith(entry.getKey() + ":")) {
                // The text after "type:" is trimmed, so for "world: nether" the handler receives
                // "nether".
                String value = conditionString.substring(entry.getKey().length() + 1).trim();
                return entry.getValue().test(player, value);
            }
        }

        // Handle untyped condition (permission by default)
        return checkPermission(player, conditionString);
    }

    private boolean evaluateLogicalExpression(Player player, String expression) {
        String[] parts = LOGIC_PATTERN.split(expression);
        // Operators are recovered by splitting on runs of characters other than & and | and
        // dropping the empty pieces, which leaves them in the same order as the parts.
        String[] operators = Arrays.stream(expression.split("[^&|]+"))
            .filter(op -> !op.isEmpty())
            .toArray(String[]::new);

        if (parts.length == 0) return true;
        if (parts.length == 1) return checkCondition(player, parts[0].trim());

        // Evaluation runs strictly left to right with no precedence, so "permission:a && world:x
        // || gamemode:creative" yields (a && x) || creative. Every part is evaluated, even when
        // the result is already decided.
        boolean result = checkCondition(player, parts[0].trim());
        for (int i = 1; i < parts.length; i++) {
            String operator = operators[i - 1];
            boolean current = checkCondition(player, parts[i].trim());
            
            if (operator.equals("&&")) {
                result = result && current;
            } else if (operator.equals("||")) {
                result = result || current;
            }
        }
        return result;
    }

    private boolean checkPermission(Player player, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }

        // Negation is checked before the comma split, so "-a,b" tests the single node "a,b" and
        // inverts the result.
        if (condition.startsWith("-")) {
            return !player.hasPermission(condition.substring(1));
        }
        
        // Support for multiple permissions (any)
        if (condition.contains(",")) {
            return Arrays.stream(condition.split(","))
                .map(String::trim)
                .anyMatch(player::hasPermission);
        }
        
        return player.hasPermission(condition);
    }

    private boolean checkPlaceholder(Player player, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }

        try {
            // Check for comparison operations
            Matcher matcher = COMPARISON_PATTERN.matcher(condition);
            if (matcher.find()) {
                String value = matcher.group(1);
                String operator = matcher.group(2);
                String compareValue = matcher.group(3);

                // The left side is wrapped in percent signs, so "player_level >= 10" resolves
                // %player_level% and compares it with "10".
                String actualValue = PlaceholderAPI.setPlaceholders(player, "%" + value + "%");
                return compareValues(actualValue, operator, compareValue);
            }

            // If no comparison, check if placeholder evaluates to true
            String value = PlaceholderAPI.setPlaceholders(player, "%" + condition + "%");
            // Without an operator, the placeholder itself must resolve to "true" in any case;
            // anything else fails.
            return Boolean.parseBoolean(value) || "true".equalsIgnoreCase(value);
        } catch (Exception e) {
            plugin.getLogger().warning("Error checking placeholder condition: " + condition);
            return false;
        }
    }

    private boolean checkWorld(Player player, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        return player.getWorld().getName().equalsIgnoreCase(condition);
    }

    private boolean checkGamemode(Player player, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }
        try {
            return player.getGameMode().name().equalsIgnoreCase(condition);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private boolean checkTime(Player player, String condition) {
        if (condition == null || condition.trim().isEmpty()) {
            return true;
        }

        try {
            // World time in ticks, which Bukkit keeps within the 0 to 23999 range of one day.
            long time = player.getWorld().getTime();
            
            // Check for comparison operations
            Matcher matcher = COMPARISON_PATTERN.matcher(condition);
            // The left operand must be present but is ignored, so "now >= 13000" compares the
            // world time with 13000. A right side that is not a whole number throws and ends in
            // the catch.
            if (matcher.find()) {
                String operator = matcher.group(2);
                long compareTime = Long.parseLong(matcher.group(3));
                return compareValues(String.valueOf(time), operator, String.valueOf(compareTime));
            }

            // Check if within time range
            String[] range = condition.split("-");
            // Otherwise the value must be an inclusive range "start-end": "1000-12000" passes for
            // 1000 through 12000, and any other shape fails.
            if (range.length != 2) {
                return false;
            }

            return time >= Long.parseLong(range[0]) && time <= Long.parseLong(range[1]);
        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Invalid time condition: " + condition);
            return false;
        }
    }

    private boolean compareValues(String actual, String operator, String expected) {
        // Handle null values
        if (actual == null) actual = "";
        if (expected == null) expected = "";

        try {
            // Both sides must parse as doubles for a numeric comparison, so "10" and "10.0" are
            // equal. A null side has become "", which fails the parse and goes to the text branch.
            double actualNum = Double.parseDouble(actual);
            double expectedNum = Double.parseDouble(expected);

            switch (operator) {
                case "==": return actualNum == expectedNum;
                case "!=": return actualNum != expectedNum;
                case ">": return actualNum > expectedNum;
                case "<": return actualNum < expectedNum;
                case ">=": return actualNum >= expectedNum;
                case "<=": return actualNum <= expectedNum;
                default: return false;
            }
        } catch (NumberFormatException e) {
            // If not numbers, compare as strings
            switch (operator) {
                // The text fallback supports only == and !=, ignoring case; ordering operators on
                // non-numbers return false.
                case "==": return actual.equalsIgnoreCase(expected);
                case "!=": return !actual.equalsIgnoreCase(expected);
                default: return false;
            }
        }
    }

    /**
     * Returns the live map, so handlers added or removed through it apply to later checks.
     */
    public Map<String, BiPredicate<Player, String>> getConditions() {
        return conditions;
    }
}
