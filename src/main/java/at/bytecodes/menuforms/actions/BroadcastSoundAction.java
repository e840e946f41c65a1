/*
 * Plays a named Bukkit sound to every player in the triggering player's world, or to every online
 * player, depending on worldOnly. Volume and pitch are optional and default to 1.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class BroadcastSoundAction implements Action {
    private final MenuForms plugin;
    private final boolean worldOnly;

    public BroadcastSoundAction(MenuForms plugin) {
        this(plugin, false);
    }

    public BroadcastSoundAction(MenuForms plugin, boolean worldOnly) {
        this.plugin = plugin;
        this.worldOnly = worldOnly;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String soundData = data.replaceFirst("^\\[broadcastsound\\]\\s*", "");
            soundData = PlaceholderAPI.setPlaceholders(player, soundData);

            // Expects a name, then up to two numbers. "NAME 0.5 2" gives volume 0.5 and pitch 2,
            // while "NAME 0.5" keeps pitch 1. A number such as .5 with no leading digit is not
            // matched.
            Pattern soundPattern = Pattern.compile("(\\w+)(?:\\s+(\\d+\\.?\\d*))?(?:\\s+(\\d+\\.?\\d*))?");
            Matcher matcher = soundPattern.matcher(soundData);

            // An empty or symbol-only string finds no match, so nothing plays and nothing is
            // logged.
            if (matcher.find()) {
                // valueOf throws IllegalArgumentException for an unknown name. It is caught below
                // and logged without a stack trace.
                Sound sound = Sound.valueOf(matcher.group(1).toUpperCase());
                float volume = matcher.group(2) != null ? Float.parseFloat(matcher.group(2)) : 1.0f;
                float pitch = matcher.group(3) != null ? Float.parseFloat(matcher.group(3)) : 1.0f;

                if (worldOnly) {
                    player.getWorld().getPlayers().forEach(p ->
                            p.playSound(p.getLocation(), sound, volume, pitch));
                } else {
                    player.getServer().getOnlinePlayers().forEach(p ->
                            p.playSound(p.getLocation(), sound, volume, pitch));
                }
            }
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound in broadcast action: " + data);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to broadcast sound: " + data);
            e.printStackTrace();
        }
    }
}
