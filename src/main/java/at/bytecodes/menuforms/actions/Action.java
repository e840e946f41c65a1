/*
 * Contract for every action type: act on a player using the text after the tag.
 */
package at.bytecodes.menuforms.actions;

import org.bukkit.entity.Player;

public interface Action {
    void execute(Player player, String data);
}
