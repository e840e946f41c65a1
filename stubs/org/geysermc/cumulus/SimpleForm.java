package org.geysermc.cumulus;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormImage;

/**
 * Stand-in for Cumulus's SimpleForm (not the real library): a title, content and buttons, each
 * shown as its text and image, and a handler for the client's raw response.
 */
public class SimpleForm {
    private final String title;
    private final String content;
    private final List<String> buttons;
    private final BiConsumer<SimpleForm, String> responseHandler;

    private SimpleForm(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.buttons = List.copyOf(builder.buttons);
        this.responseHandler = builder.responseHandler;
    }

    public static Builder builder() { return new Builder(); }

    public String getTitle() { return title; }

    public String getContent() { return content; }

    public List<String> getButtons() { return buttons; }

    public BiConsumer<SimpleForm, String> getResponseHandler() { return responseHandler; }

    /**
     * A button index in range is a correct response; "null", blank or anything else is not.
     */
    public SimpleFormResponse parseResponse(String rawResponse) {
        try {
            // Whitespace around the number is trimmed before parsing, so " 1 " picks button 1, and
            // "null" fails the parse and is treated as not correct.
            int id = Integer.parseInt(rawResponse == null ? "" : rawResponse.trim());
            return new SimpleFormResponse(id >= 0 && id < buttons.size(), id);
        } catch (NumberFormatException e) {
            return new SimpleFormResponse(false, -1);
        }
    }

    public static class Builder {
        private final List<String> buttons = new ArrayList<>();
        private String title = "";
        private String content = "";
        private BiConsumer<SimpleForm, String> responseHandler = (form, response) -> { };

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder button(String text) {
            buttons.add(text);
            return this;
        }

        public Builder button(String text, FormImage.Type type, String data) {
            // The image is folded into the button's text here, whereas Cumulus keeps it as a
            // separate FormImage on the button.
            buttons.add(text + " [" + type + " " + data + "]");
            return this;
        }

        public Builder responseHandler(BiConsumer<SimpleForm, String> handler) {
            this.responseHandler = handler;
            return this;
        }

        public SimpleForm build() { return new SimpleForm(this); }
    }
}
