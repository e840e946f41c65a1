/*
 * Asks a BungeeCord-compatible proxy to move the player to the server named in the data. It uses
 * the BungeeCord plugin-message channel registered in MenuForms.setupBungeeCord.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public class ConnectAction implements Action {
    private final MenuForms plugin;

    public ConnectAction(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            String serverName = data.replaceFirst("^\\[connect\\]\\s*", "");
            serverName = PlaceholderAPI.setPlaceholders(player, serverName);

            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            // The message is the Connect subchannel followed by the server name, each written with
            // writeUTF's two-byte length prefix.
            out.writeUTF("Connect");
            out.writeUTF(serverName);

            player.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());

        } catch (Exception e) {
            plugin.getLogger().warning("Failed to connect player to server: " + data);
            e.printStackTrace();
        }
    }
}
