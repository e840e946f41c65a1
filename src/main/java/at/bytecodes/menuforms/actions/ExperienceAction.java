/*
 * Gives or takes experience, in points by default or in levels when the amount ends in L. The
 * direction is fixed by the give flag.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class ExperienceAction implements Action {
    private final MenuForms plugin;
    private final boolean give;

    public ExperienceAction(MenuForms plugin) {
        this(plugin, true);
    }

    public ExperienceAction(MenuForms plugin, boolean give) {
        this.plugin = plugin;
        this.give = give;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String expStr = data.replaceFirst("^\\[giveexp\\]\\s*", "")
                    .replaceFirst("^\\[takeexp\\]\\s*", "");
            expStr = PlaceholderAPI.setPlaceholders(player, expStr);

            // Only an upper-case L counts: "5L" means five levels, while "5l" fails to parse and
            // is logged as invalid.
            boolean isLevel = expStr.endsWith("L");
            if (isLevel) {
                expStr = expStr.substring(0, expStr.length() - 1);
            }

            int amount = Integer.parseInt(expStr);

            if (isLevel) {
                if (give) {
                    player.giveExpLevels(amount);
                } else {
                    // Clamped at zero: taking 5L from level 3 leaves level 0. Progress within the
                    // current level is not changed.
                    player.setLevel(Math.max(0, player.getLevel() - amount));
                }
            } else {
                if (give) {
                    // Adds raw experience points, which may carry the player over level
                    // boundaries.
                    player.giveExp(amount);
                } else {
                    // Negative points empty the bar and then the levels, also stopping at zero.
                    player.giveExp(-amount);
                }
            }

        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Invalid amount in experience action: " + data);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to execute experience action: " + data);
            e.printStackTrace();
        }
    }
}
