/*
 * Standalone permission predicate: test strips every "permission:" marker, then checks a comma
 * list, a leading "-" negation or a single node, and turns any exception into a logged false.
 */
package at.bytecodes.menuforms.conditions;

import at.bytecodes.menuforms.MenuForms;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiPredicate;

import org.bukkit.entity.Player;

public class PermissionCondition implements BiPredicate<Player, String> {
    private final MenuForms plugin;

    public PermissionCondition(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean test(Player player, String condition) {
        try {
            String permission = condition.replace("permission:", "").trim();
            
            // Multiple Permissions Support
            if (permission.contains(",")) {
                // Comma lists are handled before negation, so a leading "-" inside a list stays
                // part of the first node's name.
                return checkMultiplePermissions(player, permission);
            }

            // Permission Negation
            if (permission.startsWith("-")) {
                return !player.hasPermission(permission.substring(1));
            }

            // Simple permission
            return player.hasPermission(permission);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to check permission condition: " + condition);
            return false;
        }
    }

    private boolean checkMultiplePermissions(Player player, String permissions) {
        // Entries are split at commas and at the AND marker.
        List<String> permissionList = Arrays.asList(permissions.split(",|&&"));
        
        // All Permissions required (AND)
        if (permissions.contains("&&")) {
            // The AND mode applies to the whole list and is reached only when a comma is also
            // present. For example, "a,b&&c" requires a, b and c, while "a,b" needs any one of
            // them.
            return permissionList.stream()
                .map(String::trim)
                .filter(p -> !p.isEmpty())
                .allMatch(player::hasPermission);
        }
        
        // At least one Permission required (OR)
        return permissionList.stream()
            .map(String::trim)
            .anyMatch(player::hasPermission);
    }
}
