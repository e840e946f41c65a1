package org.geysermc.cumulus.response;

/**
 * Stand-in for Cumulus's SimpleFormResponse (not the real library).
 */
public class SimpleFormResponse {
    private final boolean correct;
    private final int clickedButtonId;

    public SimpleFormResponse(boolean correct, int clickedButtonId) {
        this.correct = correct;
        this.clickedButtonId = clickedButtonId;
    }

    /**
     * False for a closed form or an answer that names no button.
     */
    public boolean isCorrect() { return correct; }

    public int getClickedButtonId() { return clickedButtonId; }
}
