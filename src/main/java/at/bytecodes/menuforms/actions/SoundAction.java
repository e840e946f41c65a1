/*
 * Plays a "[sound]" action for the player at their location. When the text contains "<broadcast>",
 * it also plays for every other player in the same world, at each of their locations. The text
 * after the tag is a Bukkit Sound name followed by an optional volume and pitch, each defaulting
 * to 1.0.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class SoundAction implements Action {
    private final MenuForms plugin;

    public SoundAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String soundData = data.replaceFirst("^\\[sound\\]\\s*", "");
            
            // Parse sound, volume, and pitch
            Pattern soundPattern = Pattern.compile("(\\w+)(?:\\s+(\\d+\\.?\\d*))?(?:\\s+(\\d+\\.?\\d*))?");
            Matcher matcher = soundPattern.matcher(soundData);
            
            // Example: "[sound] block_note_block_pling 0.5 2" plays BLOCK_NOTE_BLOCK_PLING at
            // volume 0.5 and pitch 2.0. Only unsigned numbers match, so a value such as "-1" is
            // skipped and the default is used.
            if (matcher.find()) {
                // valueOf needs the exact constant name after upper-casing. An unknown name throws
                // IllegalArgumentException, which is handled below.
                Sound sound = Sound.valueOf(matcher.group(1).toUpperCase());
                float volume = matcher.group(2) != null ? Float.parseFloat(matcher.group(2)) : 1.0f;
                float pitch = matcher.group(3) != null ? Float.parseFloat(matcher.group(3)) : 1.0f;
                
                player.playSound(player.getLocation(), sound, volume, pitch);
                
                // Also play at every other player's location in the world if broadcast flag is set
                if (soundData.contains("<broadcast>")) {
                    player.getWorld().getPlayers().stream().filter(p -> !p.equals(player)).forEach(p -> 
                        p.playSound(p.getLocation(), sound, volume, pitch));
                }
            }
        } catch (IllegalArgumentException e) {
            // This branch also takes NumberFormatException, which extends
            // IllegalArgumentException, and it is the only branch that tells the player.
            plugin.getLogger().warning("Invalid sound in action: " + data);
            player.sendMessage(ColorUtils.colorize("&cInvalid sound configuration!"));
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to play sound: " + data);
            e.printStackTrace();
        }
    }
}
