package org.geysermc.floodgate.api.player;

import org.bukkit.entity.Player;
import org.geysermc.cumulus.SimpleForm;

/**
 * Stand-in for a Floodgate player (not the real plug-in): shows a form that is sent, and hands
 * the player's answer to the form's response handler.
 */
public class FloodgatePlayer {
    private final Player player;
    private SimpleForm openForm;

    public FloodgatePlayer(Player player) {
        this.player = player;
    }

    public boolean sendForm(SimpleForm form) {
        openForm = form;
        String prefix = "[" + player.getName() + "] ";
        player.getServer().show(prefix + "form \"" + form.getTitle() + "\": " + form.getContent());
        for (int i = 0; i < form.getButtons().size(); i++) {
            player.getServer().show(prefix + "  button " + i + ": " + form.getButtons().get(i));
        }
        return true;
    }

    public SimpleForm getOpenForm() { return openForm; }

    /**
     * Answers the open form with the raw response the client sends: a button index, or "null"
     * when the form is closed.
     */
    public void answer(String rawResponse) {
        SimpleForm form = openForm;
        if (form == null) {
            throw new IllegalStateException(player.getName() + " has no form open");
        }
        openForm = null;
        player.getServer().show("[" + player.getName() + "] form answer: " + rawResponse);
        form.getResponseHandler().accept(form, rawResponse);
    }
}
