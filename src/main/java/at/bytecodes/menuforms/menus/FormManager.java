/*
 * Decides whether a player gets a Bedrock form through the Floodgate API or the Java chest menu,
 * builds that form from a config map, and runs the chosen button's actions. Two flags hold the
 * shared state: floodgateAvailable says the API can be used now, and floodgateInitialized says no
 * further automatic initialization attempt is needed. sendBedrockForm, isBedrockPlayer and the
 * availability methods read those flags through checkFloodgateAvailability, which calls
 * initializeFloodgate when needed and is throttled by lastCheckTime. sendBedrockForm keeps the
 * buttons it actually shows so the response handler can map the clicked index back to a button,
 * and every failure before the form is sent ends in fallbackToJavaMenu.
 */
package at.bytecodes.menuforms.menus;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.actions.ActionExecutor;
import at.bytecodes.menuforms.utils.ColorUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.geysermc.cumulus.SimpleForm;
import org.geysermc.cumulus.response.SimpleFormResponse;
import org.geysermc.cumulus.util.FormImage;
import org.geysermc.floodgate.api.FloodgateApi;
import org.geysermc.floodgate.api.player.FloodgatePlayer;

public class FormManager {

    private final MenuManager menuManager;
    private final MenuForms plugin;
    private final ActionExecutor actionExecutor;
    /**
     * True only after the API was found and passed the isFloodgatePlayer probe; the throttled path
     * of checkFloodgateAvailability returns it as is, so it can lag the real state by up to
     * CHECK_COOLDOWN.
     */
    private boolean floodgateAvailable;
    /**
     * Set true on definitive outcomes (API working, plugin absent or disabled, API class missing,
     * or the two-minute stop task) and left false on outcomes that should be retried; once true,
     * checkFloodgateAvailability no longer calls initializeFloodgate until reinitializeFloodgate
     * clears it.
     */
    private boolean floodgateInitialized;
    /**
     * Starts at 0, so the first checkFloodgateAvailability call always passes the throttle.
     */
    private long lastCheckTime;

    private static final Pattern COLOR_CODE_PATTERN = Pattern.compile("&[0-9a-fk-or]");

    // Cache check interval (in milliseconds)
    private static final long CHECK_COOLDOWN = 5000; // 5 seconds

    public FormManager(MenuManager menuManager, MenuForms plugin) {
        this.menuManager = menuManager;
        this.plugin = plugin;
        // Fetched once here, so the plugin must have created its ActionExecutor before
        // constructing this manager.
        this.actionExecutor = plugin.getActionExecutor();
        this.floodgateAvailable = false;
        this.floodgateInitialized = false;
        this.lastCheckTime = 0;
    }

    /**
     * Tries three ways to reach the API instance, swallowing each exception so a failure simply
     * moves on to the next way, and returns null when all three fail. The third way reads a field
     * named api from the Floodgate plugin object through reflection. sendBedrockForm and
     * isBedrockPlayer repeat the same three steps inline, so a change here must be mirrored there.
     */
    private FloodgateApi getFloodgateApi() {
        // Method 1: Try the static getInstance
        try {
            FloodgateApi api = FloodgateApi.getInstance();
            if (api != null) {
                return api;
            }
        } catch (Exception ignored) {
        }

        // Method 2: Try reflection on the class
        try {
            Class<?> floodgateApiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            Method getInstanceMethod = floodgateApiClass.getMethod("getInstance");
            FloodgateApi api = (FloodgateApi) getInstanceMethod.invoke(null);
            if (api != null) {
                return api;
            }
        } catch (Exception ignored) {
        }

        // Method 3: Try to get API from Floodgate plugin instance
        try {
            Plugin floodgatePlugin = plugin.getServer().getPluginManager().getPlugin("floodgate");
            // An absent plugin ends the lookup with null at once instead of letting the field
            // access throw.
            if (floodgatePlugin == null) return null;

            // Try to access the API field
            Field apiField = floodgatePlugin.getClass().getDeclaredField("api");
            // getDeclaredField also finds non-public fields, and setAccessible is what allows
            // reading such a field.
            apiField.setAccessible(true);
            FloodgateApi api = (FloodgateApi) apiField.get(floodgatePlugin);
            if (api != null) {
                return api;
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Requires both the plugin's own enabled flag and the plugin manager's view to agree; any
     * exception from the server lookup counts as not enabled.
     */
    private boolean isFloodgatePluginEnabled() {
        try {
            Plugin floodgatePlugin = plugin.getServer().getPluginManager().getPlugin("floodgate");
            return floodgatePlugin != null && floodgatePlugin.isEnabled() &&
                    plugin.getServer().getPluginManager().isPluginEnabled(floodgatePlugin);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Makes one full attempt per call and records the outcome in the two flags. Plugin not enabled
     * or API class missing sets initialized with available false, so it is not retried
     * automatically; a null API, a failed probe or any other exception leaves initialized false so
     * the next unthrottled check tries again; only a successful probe sets both flags true.
     */
    private void initializeFloodgate() {
        if (floodgateInitialized) {
            return; // Already initialized
        }

        plugin.getLogger().info("Initializing Floodgate API...");

        try {
            // First check if plugin is enabled
            if (!isFloodgatePluginEnabled()) {
                floodgateAvailable = false;
                floodgateInitialized = true;
                plugin.getLogger().info("Floodgate plugin not found or not enabled - Bedrock forms will be disabled");
                return;
            }

            plugin.getLogger().info("Floodgate plugin found and enabled, checking for API class...");

            // Check if class exists
            Class.forName("org.geysermc.floodgate.api.FloodgateApi");

            plugin.getLogger().info("Floodgate API class found");

            // Try to get the API instance using our robust method
            FloodgateApi api = getFloodgateApi();
            if (api != null) {
                try {
                    // Test if we can actually use the API
                    api.getClass().getMethod("isFloodgatePlayer", UUID.class);
                    floodgateAvailable = true;
                    floodgateInitialized = true;
                    plugin.getLogger().info("Floodgate API is working - Bedrock forms enabled");
                } catch (NoSuchMethodException e) {
                    floodgateAvailable = false;
                    floodgateInitialized = false;
                    plugin.getLogger().info("Floodgate API instance found but not fully initialized - will retry later");
                }
            } else {
                floodgateAvailable = false;
                floodgateInitialized = false;
                plugin.getLogger().info("All Floodgate API retrieval methods failed - will retry later");
            }

        } catch (ClassNotFoundException e) {
            floodgateAvailable = false;
            floodgateInitialized = true;
            plugin.getLogger().warning("Floodgate API class not found - Bedrock forms will be disabled");
        } catch (Exception e) {
            floodgateAvailable = false;
            floodgateInitialized = false;
            plugin.getLogger().warning("Error initializing Floodgate API: " + e.getMessage() + " - Bedrock forms will be disabled");
        }
    }

    /**
     * Returns the cached flag inside the cooldown window; otherwise initializes if needed and
     * re-verifies the plugin and the API on every unthrottled call. Example: a check at 10000 ms
     * sets lastCheckTime, a call at 12000 ms (difference 2000 < 5000) returns the cached flag with
     * no lookup, and a call at 15000 ms runs the full check again.
     */
    private boolean checkFloodgateAvailability() {
        // Throttle checks to avoid spamming
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheckTime < CHECK_COOLDOWN) {
            return floodgateAvailable;
        }
        lastCheckTime = currentTime;

        // Initialize if not done yet
        if (!floodgateInitialized) {
            initializeFloodgate();
            if (!floodgateAvailable) {
                return false; // Already logged during initialization
            }
        }

        // If initialization failed or not available, return false
        if (!floodgateAvailable) {
            return false;
        }

        // Now check if API is still available
        try {
            if (!isFloodgatePluginEnabled()) {
                // Marking it initialized stops automatic re-initialization, so Floodgate coming
                // back later is only picked up through reinitializeFloodgate.
                floodgateAvailable = false;
                floodgateInitialized = true;
                return false;
            }

            FloodgateApi api = getFloodgateApi();
            if (api == null) {
                // initialized keeps its value, which after a successful start is true, so later
                // checks return false at the flag test above.
                floodgateAvailable = false;
                return false;
            }

            // Test the API - if this fails, the API is not properly initialized
            try {
                api.getClass().getMethod("isFloodgatePlayer", UUID.class);
                // Returns true without writing the flag; it is already true on this path because
                // the flag test above let the call through.
                return true;
            } catch (NoSuchMethodException e) {
                floodgateAvailable = false;
                return false;
            }

        } catch (Exception e) {
            plugin.getLogger().warning("Error checking Floodgate API availability: " + e.getMessage());
            floodgateAvailable = false;
            return false;
        }
    }

    /**
     * Reinitialize Floodgate API
     */
    public void reinitializeFloodgate() {
        // Clearing both flags forces a full initializeFloodgate attempt right away, bypassing the
        // throttle; lastCheckTime is untouched, so checkFloodgateAvailability may still return a
        // cached result inside the cooldown.
        plugin.getLogger().info("Attempting to reinitialize Floodgate API...");
        floodgateInitialized = false;
        floodgateAvailable = false;
        initializeFloodgate();
    }

    /**
     * Public access to the throttled Floodgate availability check
     */
    public boolean isFloodgateAvailable() {
        // Inside the cooldown this returns the last result, which can be up to five seconds old.
        return checkFloodgateAvailability();
    }

    /**
     * Check if Floodgate is now available and log the change
     * This method can be called periodically to detect when Floodgate becomes available
     */
    public void checkAndEnableFloodgate() {
        // Goes through the same throttle as every other caller, which sets the flag itself, so
        // the change is read against the flag from before the check.
        boolean wasAvailable = floodgateAvailable;
        if (checkFloodgateAvailability() && !wasAvailable) {
            plugin.getLogger().info("Floodgate API is now available - Bedrock forms enabled");
        }
    }

    /**
     * Start periodic Floodgate availability checks
     */
    public void startFloodgateCheck() {
        // Check every 10 seconds for Floodgate availability
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // The task keeps being scheduled but returns at once as soon as floodgateInitialized
            // is set, whether by initialization or by the stop task below.
            if (floodgateInitialized) {
                return; // Skip checking once initialized
            }
            if (checkFloodgateAvailability() && !floodgateAvailable) {
                floodgateAvailable = true;
                floodgateInitialized = true;
                plugin.getLogger().info("Floodgate API is now available - Bedrock forms enabled");
            }
        }, 200L, 200L); // 200 ticks = 10 seconds

        // Schedule the check to stop after 2 minutes if not fully initialized
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            // Setting the flag ends automatic initialization attempts: the timer above returns
            // early and checkFloodgateAvailability stops calling initializeFloodgate, so if
            // Floodgate was not available by then it stays unavailable until
            // reinitializeFloodgate.
            if (!floodgateInitialized) {
                floodgateInitialized = true;
                plugin.getLogger().info("Stopping Floodgate availability checks after 2 minutes - continuing with current status");
            }
        }, 2400L); // 2400 ticks = 2 minutes
    }

    /**
     * Falls back to the main Java menu when the availability check fails, no API instance can be
     * found, the player has no Floodgate session, the config has no buttons, or anything throws,
     * including a ClassCastException from a config value of the wrong type. Title, content and
     * each button text go through processTextForBedrock, so a missing value shows as empty text.
     */
    @SuppressWarnings("unchecked")
    public void sendBedrockForm(Player player, Map<String, Object> bedrockConfig) {
        if (!checkFloodgateAvailability()) {
            plugin.getLogger().info("Floodgate not available - falling back to Java menu for " + player.getName());
            fallbackToJavaMenu(player);
            return;
        }

        try {
            // Get FloodgateApi instance
            FloodgateApi api = null;

            // Method 1: Try the static getInstance
            try {
                api = FloodgateApi.getInstance();
            } catch (Exception ignored) {
            }

            // Method 2: Try reflection on the class
            if (api == null) {
                try {
                    Class<?> floodgateApiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
                    Method getInstanceMethod = floodgateApiClass.getMethod("getInstance");
                    api = (FloodgateApi) getInstanceMethod.invoke(null);
                } catch (Exception ignored) {
                }
            }

            // Method 3: Try to get API from Floodgate plugin instance
            if (api == null) {
                try {
                    Plugin floodgatePlugin = plugin.getServer().getPluginManager().getPlugin("floodgate");
                    if (floodgatePlugin != null) {
                        Field apiField = floodgatePlugin.getClass().getDeclaredField("api");
                        apiField.setAccessible(true);
                        api = (FloodgateApi) apiField.get(floodgatePlugin);
                    }
                } catch (Exception ignored) {
                }
            }

            if (api == null) {
                plugin.getLogger().warning("Could not retrieve FloodgateApi instance in sendBedrockForm");
                fallbackToJavaMenu(player);
                return;
            }

            // getPlayer returns null for players not connected through Floodgate, which routes
            // Java players to the chest menu.
            FloodgatePlayer floodgatePlayer = api.getPlayer(player.getUniqueId());

            if (floodgatePlayer == null) {
                plugin.getLogger().info("Player " + player.getName() + " is not a Bedrock player - falling back to Java menu");
                fallbackToJavaMenu(player);
                return;
            }

            plugin.getLogger().info("Sending Bedrock form to " + player.getName());

            String title = processTextForBedrock((String) bedrockConfig.get("title"), player);
            String content = processTextForBedrock((String) bedrockConfig.get("content"), player);
            List<Map<String, Object>> buttons = (List<Map<String, Object>>) bedrockConfig.get("buttons");

            if (buttons == null || buttons.isEmpty()) {
                plugin.getLogger().warning("No buttons found in bedrock form config");
                fallbackToJavaMenu(player);
                return;
            }

            // Build form - keep builder for method chaining
            SimpleForm.Builder formBuilder = SimpleForm.builder()
                    .title(title)
                    .content(content);

            // Holds only the buttons actually added to the form, in the same order, so the clicked
            // index from the response indexes this list directly. Example: configured buttons A,
            // B, C where B fails its conditions give a form of A and C; clicking the second button
            // returns id 1, which maps to C here rather than to B in the config list.
            List<Map<String, Object>> displayedButtons = new ArrayList<>();

            for (Map<String, Object> button : buttons) {
                String buttonText = processTextForBedrock((String) button.get("text"), player);
                List<String> conditions = (List<String>) button.get("conditions");

                // A button without a conditions entry is always shown.
                if (conditions == null || plugin.getConditionChecker().checkConditions(player, conditions)) {
                    displayedButtons.add(button);

                    // Handle image if present
                    Map<String, Object> imageData = (Map<String, Object>) button.get("image");
                    if (imageData != null) {
                        String type = (String) imageData.get("type");
                        String data = (String) imageData.get("data");

                        if (type != null && data != null) {
                            // The type is matched case-insensitively, so URL and url both select
                            // FormImage.Type.URL; an unknown type still adds the button, without
                            // an image, after a warning.
                            String imageType = type.toLowerCase();
                            if (imageType.equals("url")) {
                                formBuilder.button(buttonText, FormImage.Type.URL, data);
                            } else if (imageType.equals("path")) {
                                formBuilder.button(buttonText, FormImage.Type.PATH, data);
                            } else {
                                plugin.getLogger().warning("Invalid image type '" + type + "' for button: " + buttonText);
                                formBuilder.button(buttonText);
                            }
                        } else {
                            // A missing type or data also adds the button without an image, with
                            // no warning.
                            formBuilder.button(buttonText);
                        }
                    } else {
                        formBuilder.button(buttonText);
                    }
                }
            }

            // Handle response
            formBuilder.responseHandler((form, rawResponse) -> {
                // Runs later, when the player answers, using the displayedButtons list captured
                // from this call; a response that is not correct runs no actions.
                SimpleFormResponse response = form.parseResponse(rawResponse);
                if (response.isCorrect()) {
                    handleButtonClick(player, response.getClickedButtonId(), displayedButtons);
                }
            });

            floodgatePlayer.sendForm(formBuilder.build());
            plugin.getLogger().info("Bedrock form sent successfully to " + player.getName());

        } catch (Exception e) {
            plugin.getLogger().log(Level.WARNING, "Error sending form to " + player.getName(), e);
            fallbackToJavaMenu(player);
        }
    }

    /**
     * Text processing - combines placeholder and color code processing
     */
    private String processTextForBedrock(String text, Player player) {
        // Null becomes an empty string, so a missing config value shows as empty text.
        if (text == null) return "";

        // Process PlaceholderAPI placeholders first
        text = PlaceholderAPI.setPlaceholders(player, text);

        // Convert & color codes to Bedrock's § format; any other & stays
        text = ColorUtils.colorize(text);

        return text;
    }

    /**
     * Ignores a clicked index outside displayedButtons. Because the form can stay open while the
     * player's state changes, a button whose conditions now fail is dropped with a warning instead
     * of running. A null or empty actions list does nothing; otherwise the whole list goes to
     * actionExecutor.
     */
    @SuppressWarnings("unchecked")
    private void handleButtonClick(Player player, int buttonId, List<Map<String, Object>> displayedButtons) {
        if (buttonId >= 0 && buttonId < displayedButtons.size()) {
            Map<String, Object> button = displayedButtons.get(buttonId);

            // Double-check conditions at click time (in case they changed)
            List<String> conditions = (List<String>) button.get("conditions");
            if (conditions != null && !plugin.getConditionChecker().checkConditions(player, conditions)) {
                plugin.getLogger().warning("Button conditions no longer met for player " + player.getName() + " - skipping action execution");
                return;
            }

            List<String> actions = (List<String>) button.get("actions");
            if (actions != null && !actions.isEmpty()) {
                actionExecutor.executeActions(player, actions);
            }
        }
    }

    /**
     * Always opens the menu named main_menu, which MenuManager loads from main_menu.yml; if that
     * menu is not loaded, MenuManager sends the menu-not-found message instead.
     */
    private void fallbackToJavaMenu(Player player) {
        plugin.getLogger().info("Showing Java menu for " + player.getName());
        menuManager.openMenu(player, "main_menu");
    }

    /**
     * Returns false whenever availability is not confirmed, no API instance can be found or the
     * lookup throws, so callers treat every failure as a Java player. The instance is looked up
     * with the same three steps as getFloodgateApi.
     */
    public boolean isBedrockPlayer(Player player) {
        if (!checkFloodgateAvailability()) {
            return false;
        }

        try {
            // Get FloodgateApi instance
            FloodgateApi api = null;

            // Method 1: Try the static getInstance
            try {
                api = FloodgateApi.getInstance();
            } catch (Exception ignored) {
            }

            // Method 2: Try reflection on the class
            if (api == null) {
                try {
                    Class<?> floodgateApiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
                    Method getInstanceMethod = floodgateApiClass.getMethod("getInstance");
                    api = (FloodgateApi) getInstanceMethod.invoke(null);
                } catch (Exception ignored) {
                }
            }

            // Method 3: Try to get API from Floodgate plugin instance
            if (api == null) {
                try {
                    Plugin floodgatePlugin = plugin.getServer().getPluginManager().getPlugin("floodgate");
                    if (floodgatePlugin != null) {
                        Field apiField = floodgatePlugin.getClass().getDeclaredField("api");
                        apiField.setAccessible(true);
                        api = (FloodgateApi) apiField.get(floodgatePlugin);
                    }
                } catch (Exception ignored) {
                }
            }

            if (api == null) {
                return false;
            }

            // Logs at info level on every positive check, so each call for a Bedrock player adds a
            // log line.
            boolean isBedrock = api.isFloodgatePlayer(player.getUniqueId());

            if (isBedrock) {
                plugin.getLogger().info("Player " + player.getName() + " is confirmed Bedrock player");
            }

            return isBedrock;
        } catch (Exception e) {
            plugin.getLogger().warning("Error checking if player " + player.getName() + " is Bedrock player: " + e.getMessage());
            return false;
        }
    }
}
