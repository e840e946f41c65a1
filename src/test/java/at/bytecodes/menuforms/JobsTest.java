/*
 * Drives the plugin end to end on a test server, one test per job: start-up and reload, the menu
 * and custom commands, Java inventories and Bedrock forms, and each action tag a button can run.
 * Each test writes its config and menu files before calling start() from PluginTestBase, because
 * the plugin reads them while enabling. Players join afterwards, and results are checked against
 * the server's output lines, open inventories and player state. Scheduled work runs only when a
 * test ticks the scheduler, so delays are checked tick by tick.
 */
package at.bytecodes.menuforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.bytecodes.menuforms.commands.DynamicCommandManager;
import at.bytecodes.menuforms.commands.MenuCommand;
import at.bytecodes.menuforms.commands.ReloadCommand;
import at.bytecodes.menuforms.conditions.PlaceholderCondition;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.geysermc.cumulus.SimpleForm;
import org.geysermc.floodgate.api.FloodgateApi;
import org.junit.jupiter.api.Test;

/**
 * One test a job of shared/jobs.md, in its order.
 */
class JobsTest extends PluginTestBase {

    @Test
    void startWritesConfigLoadsMenusRegistersAndChecksFloodgateLater() throws Exception {
        // The menu with size 'nine' fails to load and is logged as SEVERE while 'good' still
        // loads, so one broken menu file does not stop start-up.
        menu("good", "size: 9\n");
        menu("bad", "size: nine\n");
        start();
        assertTrue(Files.isRegularFile(folder.resolve("plugins/MenuForms/config.yml")));
        assertEquals(List.of("good"), plugin.getMenuManager().getAllMenuNames());
        assertTrue(server.getOutput().stream().anyMatch(l -> l.startsWith("[MenuForms] SEVERE: Error loading menu bad")));
        assertShown("[MenuForms] INFO: Vault Economy hooked successfully!");
        assertShown("[MenuForms] INFO: Vault Permission hooked successfully!");
        assertInstanceOf(MenuCommand.class, plugin.getCommand("menu").getExecutor());
        assertInstanceOf(ReloadCommand.class, plugin.getCommand("menureload").getExecutor());
        assertTrue(server.getMessenger().isOutgoingChannelRegistered(plugin, "BungeeCord"));

        // The Floodgate check runs on a later tick: after 259 ticks its message is absent and the
        // next tick shows it, so the delay is exactly 260 ticks, 13 seconds at 20 ticks a second.
        server.getScheduler().tick(259);
        assertNotShown("[MenuForms] INFO: Floodgate API is working - Bedrock forms enabled");
        server.getScheduler().tick(1);
        assertShown("[MenuForms] INFO: Floodgate API is working - Bedrock forms enabled");
        standIn.stop();
        // The disable message is matched word for word, in the language the plugin logs it.
        assertShown("[MenuForms] INFO: MenuForms wurde deaktiviert!");
    }

    @Test
    void reloadRereadsConfigAndMenusForAllowedSenders() throws Exception {
        menu("old", "size: 9\n");
        start();
        // The files change after start, so nothing differs until a reload reads them again.
        Files.delete(folder.resolve("plugins/MenuForms/menus/old.yml"));
        menu("new", "size: 9\n");
        write("config.yml", "messages:\n  menu-not-found: 'No %menu% here'\n");
        Player alex = standIn.join("Alex", false);
        // Alex lacks hexaforms.reload, so he gets the refusal and 'old' stays loaded, which shows
        // that a refused command reloads nothing.
        alex.performCommand("menureload");
        assertShown("[Alex] message: §cYou don't have permission to use this command!");
        assertNotNull(plugin.getMenuManager().getMenu("old"));

        // The console passes the permission check, so the reload drops 'old', loads 'new' and
        // takes the new menu-not-found text, in which %menu% becomes the name that was asked for.
        server.dispatchCommand(server.getConsoleSender(), "menureload");
        assertShown("[CONSOLE] §aMenuForms reloaded.");
        assertEquals(List.of("new"), plugin.getMenuManager().getAllMenuNames());
        op("Steve").performCommand("menu old");
        assertShown("[Steve] message: No old here");
    }

    @Test
    void customCommandOpensItsMenuForPermittedPlayers() throws Exception {
        // The custom command 'broken' maps to an empty menu name, which is warned about at start
        // instead of being registered.
        write("config.yml", "custom-commands:\n  commands:\n    shop: shop_menu\n    broken: ''\n");
        menu("shop_menu", "title: Shop\nsize: 9\n");
        start();
        assertShown("[MenuForms] WARNING: Invalid menu name for custom command: broken");
        Player alex = standIn.join("Alex", false);
        // Both hexaforms.menu.use and hexaforms.menu.<menu name> are needed: with only the first
        // the menu is refused, and with both the 9-slot 'Shop' inventory opens.
        alex.setPermission("hexaforms.menu.use", true);
        alex.performCommand("shop");
        assertShown("[Alex] message: §cYou don't have permission to open this menu!");
        alex.setPermission("hexaforms.menu.shop_menu", true);
        alex.performCommand("shop");
        assertShown("[Alex] opened inventory \"Shop\" (9 slots)");
    }

    @Test
    void javaPlayerSeesTheMenuItemsOrIsRefused() throws Exception {
        // The items cover the item fields: a lower-case material, an amount, colour codes and
        // placeholders in the name and lore, glowing, an enchantment, a condition that fails and a
        // misspelled material.
        menu("main_menu", """
                title: '&8Main'
                size: 27
                items:
                  gem:
                    slot: 4
                    material: diamond
                    amount: 3
                    display-name: '&bHi %player_name%'
                    lore: ['Level %player_level%']
                    glowing: true
                  sword:
                    slot: 5
                    material: DIAMOND_SWORD
                    enchantments: {DAMAGE_ALL: 7}
                  hidden:
                    slot: 6
                    material: STONE
                    conditions: ['world:nether']
                  typo:
                    slot: 7
                    material: DIAMOND_SORD
                """);
        start();
        // The console is refused because it is not a player, and Alex, who is not an operator,
        // gets the permission refusal.
        server.dispatchCommand(server.getConsoleSender(), "menu");
        assertShown("[CONSOLE] §cOnly players can use this command.");
        standIn.join("Alex", false).performCommand("menu");
        assertShown("[Alex] message: §cYou don't have permission to use this command!");

        Player steve = op("Steve");
        // /menu with no argument opens main_menu, the menu whose title is '&8Main'.
        steve.performCommand("menu");
        Inventory inventory = steve.getOpenInventory().getTopInventory();
        assertEquals("§8Main", steve.getOpenInventory().getTitle());
        assertEquals(27, inventory.getSize());
        assertEquals(Material.DIAMOND, inventory.getItem(4).getType());
        assertEquals(3, inventory.getItem(4).getAmount());
        ItemMeta gem = inventory.getItem(4).getItemMeta();
        assertEquals("§bHi Steve", gem.getDisplayName());
        assertEquals(List.of("Level 0"), gem.getLore());
        // Glowing adds LURE at level 1 and hides enchantments, so the item shines without listing
        // the enchantment.
        assertEquals(Map.of(Enchantment.LURE, 1), gem.getEnchants());
        assertTrue(gem.getItemFlags().contains(ItemFlag.HIDE_ENCHANTS));
        assertEquals(Map.of(Enchantment.DAMAGE_ALL, 7), inventory.getItem(5).getItemMeta().getEnchants());
        // world:nether fails for Steve in the default world, so slot 6 stays empty; the misspelled
        // DIAMOND_SORD still fills slot 7 with STONE, the material an item also gets when it names
        // none.
        assertNull(inventory.getItem(6));
        assertEquals(Material.STONE, inventory.getItem(7).getType());

        steve.performCommand("menu nope");
        assertShown("[Steve] message: §cMenu 'nope' not found.");
    }

    @Test
    void clickIsCancelledAndRunsTheButtonsActionsInOrder() throws Exception {
        testMenu("[message] one", "[message] two");
        start();
        Player steve = op("Steve");
        steve.performCommand("menu test");
        // click returns true here, which is what this test checks for the cancelled click; indexOf
        // then requires 'two' to be the very next output line after 'one', so the actions ran in
        // listed order.
        assertTrue(standIn.click(steve, 0));
        int one = server.getOutput().indexOf("[Steve] message: one");
        assertTrue(one >= 0 && server.getOutput().indexOf("[Steve] message: two") == one + 1);
    }

    @Test
    void bedrockPlayerGetsTheFormAndItsAnswerRunsTheButton() throws Exception {
        menu("main_menu", """
                bedrock_form:
                  title: '&lHello'
                  content: 'Hi %player_name%'
                  buttons:
                    - text: First
                      image: {type: url, data: 'https://example.invalid/a.png'}
                      actions: ['[message] first']
                    - text: Second
                      image: {type: PATH, data: textures/b.png}
                      actions: ['[message] second']
                """);
        menu("java_only", "title: Java only\nsize: 9\n");
        start();
        // Joining with true makes Alex a Bedrock player, so /menu sends main_menu's bedrock_form
        // instead of opening an inventory.
        Player alex = standIn.join("Alex", true);
        alex.setOp(true);
        alex.performCommand("menu");
        SimpleForm form = FloodgateApi.getInstance().getPlayer(alex.getUniqueId()).getOpenForm();
        assertEquals("§lHello", form.getTitle());
        assertEquals("Hi Alex", form.getContent());
        // Image types are matched ignoring case: 'url' and 'PATH' both reach the form as
        // upper-case types.
        assertEquals(List.of("First [URL https://example.invalid/a.png]", "Second [PATH textures/b.png]"), form.getButtons());
        // The answer "1" is the zero-based index of the second button, so only its actions run.
        standIn.answer(alex, "1");
        assertShown("[Alex] message: second");

        alex.performCommand("menu");
        // The answer "null" runs no button: 'second' still appears once and 'first' never appears.
        standIn.answer(alex, "null");
        assertEquals(1, count("[Alex] message: second"));
        assertNotShown("[Alex] message: first");

        // A menu without bedrock_form opens as a Java inventory even for a Bedrock player, after a
        // notice to the player.
        alex.performCommand("menu java_only");
        assertShown("[Alex] message: §cOpening Java menu (no Bedrock config)");
        assertShown("[Alex] opened inventory \"Java only\" (9 slots)");
    }

    @Test
    void commandActionsRunAsPlayerOrConsoleAndAfterADelay() throws Exception {
        // [command] and [commandevent] run as Steve and [console] runs as the console; the
        // <delay=5> prefix is stripped and the command waits 5 ticks, so it is absent after 4
        // ticks and shown after the 5th.
        clickAsSteve("[command] menu a", "[commandevent] menu b", "[console] menureload", "[console] <delay=5>menu later");
        assertShown("[Steve] command: /menu a");
        assertShown("[Steve] command: /menu b");
        assertShown("[CONSOLE] command: /menureload");
        server.getScheduler().tick(4);
        assertNotShown("[CONSOLE] command: /menu later");
        server.getScheduler().tick(1);
        assertShown("[CONSOLE] command: /menu later");
    }

    @Test
    void messageActionsReachThePlayerOrEveryone() throws Exception {
        // Every message tag is checked in one click, and broadcasts are read from the console's
        // copy.
        clickAsSteve("[message] &aHi %player_name%", "[broadcast] All", "[minimessage] <bold>Bold</bold>",
                "[minibroadcast] <italic>Lean</italic>", "[minimessage] <color:dark_red>Red</color> <color:#FF00a0>Pink</color>",
                "[minimessage] <gradient:gold:#000000>Fade</gradient>", "[json] {\"text\":\"Json\"}", "[jsonbroadcast] {\"text\":\"Jsons\"}",
                "[json] {\"text\": \"spaced json\", \"color\": \"gold\"}", "[jsonbroadcast] {\"text\" : \"spaced all\"}",
                "[chat] hello", "[chat] /menu nope");
        assertShown("[Steve] message: §aHi Steve");
        assertShown("[CONSOLE] All");
        assertShown("[Steve] message: §lBold");
        assertShown("[CONSOLE] §oLean");
        // A MiniMessage hex colour becomes §x followed by each hex digit in lower case with its
        // own §, so #FF00a0 gives §x§f§f§0§0§a§0, while the gradient text comes out in its start
        // colour §6.
        assertShown("[Steve] message: §4Red §x§f§f§0§0§a§0Pink");
        assertShown("[Steve] message: §6Fade");
        assertShown("[Steve] message: Json");
        assertShown("[CONSOLE] Jsons");
        // JSON text is accepted with or without spaces around its colons, and only the plain text
        // reaches the chat line.
        assertShown("[Steve] message: spaced json");
        assertShown("[CONSOLE] spaced all");
        // [chat] makes Steve say the line, and a line that starts with / runs as his command
        // instead.
        assertShown("[Steve] message: <Steve> hello");
        assertShown("[Steve] command: /menu nope");
    }

    @Test
    void refreshReopensAndCloseClosesTheMenu() throws Exception {
        // [refresh] opens the menu a second time, which gives two 'opened' lines counting the
        // first opening, and [close] then closes it.
        clickAsSteve("[refresh]", "[close]");
        assertEquals(2, count("[Steve] opened inventory \"test\" (9 slots)"));
        assertShown("[Steve] closed inventory \"test\"");
    }

    @Test
    void connectSendsABungeeCordMessage() throws Exception {
        // [connect] sends Connect with the server name on the BungeeCord channel that start
        // registered.
        clickAsSteve("[connect] lobby");
        assertShown("[Steve] plugin message on BungeeCord: Connect lobby");
    }

    @Test
    void soundsReachThePlayerTheWorldOrEveryone() throws Exception {
        // Sound names are upper-cased before lookup; '0.5 2' sets volume and pitch, and both
        // default to 1.0 when left out.
        testMenu("[sound] ui_button_click 0.5 2", "[sound] BLOCK_ANVIL_USE <broadcast>", "[broadcastsound] BLOCK_NOTE_BLOCK_PLING",
                "[broadcastsoundworld] ENTITY_VILLAGER_YES", "[sound] no_such_sound");
        start();
        // Alex is moved to nether while Bob stays in Steve's world: [sound] with <broadcast> and
        // [broadcastsoundworld] reach Bob but not Alex, and [broadcastsound] reaches Alex as well.
        standIn.join("Alex", false).setWorld(server.getWorld("nether"));
        standIn.join("Bob", false);
        clickTest(op("Steve"));
        assertShown("[Steve] sound: UI_BUTTON_CLICK volume 0.5 pitch 2.0");
        assertShown("[Bob] sound: BLOCK_ANVIL_USE volume 1.0 pitch 1.0");
        assertNotShown("[Alex] sound: BLOCK_ANVIL_USE volume 1.0 pitch 1.0");
        assertShown("[Alex] sound: BLOCK_NOTE_BLOCK_PLING volume 1.0 pitch 1.0");
        assertShown("[Bob] sound: ENTITY_VILLAGER_YES volume 1.0 pitch 1.0");
        assertNotShown("[Alex] sound: ENTITY_VILLAGER_YES volume 1.0 pitch 1.0");
        // An unknown sound is logged as a warning and the player is told as well.
        assertShown("[MenuForms] WARNING: Invalid sound in action: no_such_sound");
        assertShown("[Steve] message: §cInvalid sound configuration!");
    }

    @Test
    void moneyGoesThroughVaultsEconomy() throws Exception {
        // Giving 25.5 and taking 5 change the balance by 20.5; 'lots' is not a number, so it is
        // only logged and the balance is untouched.
        Player steve = clickAsSteve("[givemoney] 25.5", "[takemoney] 5", "[takemoney] lots");
        Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
        assertEquals(20.5, economy.getBalance(steve));
        assertShown("[MenuForms] WARNING: Invalid amount in economy action: lots");
    }

    @Test
    void experienceIsGivenInPointsOrLevels() throws Exception {
        // A bare number gives points and the L suffix gives levels: 20 points are level 2 (7
        // points for level 1, 9 more for level 2), the two extra levels make 4, and the total
        // stays 20.
        Player steve = clickAsSteve("[giveexp] 20", "[giveexp] 2L");
        assertEquals(20, steve.getTotalExperience());
        assertEquals(4, steve.getLevel());
    }

    @Test
    void permissionsAreGivenAndTakenThroughVault() throws Exception {
        // Both go through Vault's permission service: the grant shows as a permission line for
        // Steve, and vip.b ends up denied.
        Player steve = clickAsSteve("[givepermission] vip.a", "[takepermission] vip.b");
        assertShown("[Steve] permission vip.a: true");
        assertFalse(steve.hasPermission("vip.b"));
    }

    @Test
    void metaSetsTypedPlayerMetadata() throws Exception {
        // The type word int stores the value as the Integer 5.
        Player steve = clickAsSteve("[meta] set coins int 5");
        assertEquals(5, steve.getMetadata("coins").get(0).value());
    }

    @Test
    void placeholderActionResolvesWithoutComplaint() throws Exception {
        clickAsSteve("[placeholder] %player_name%");
        // No warning line may appear, so the placeholder resolved without an error.
        assertTrue(server.getOutput().stream().noneMatch(l -> l.startsWith("[MenuForms] WARNING")));
    }

    @Test
    void unknownAndUntaggedActionsAreLoggedAndTheRestStillRun() throws Exception {
        // An unknown tag and a line with no tag are each logged, and the actions after them still
        // run.
        clickAsSteve("[nosuch] x", "no tag here", "[message] after");
        assertShown("[MenuForms] WARNING: Unknown action type: nosuch");
        assertShown("[MenuForms] WARNING: Invalid action format: no tag here");
        assertShown("[Steve] message: after");
    }

    @Test
    void itemConditionsDecideWhatIsShown() throws Exception {
        // The condition is read each time the menu opens: at level 4 slot 1 stays empty, and at
        // level 5 it shows the default STONE item.
        menu("main_menu", "size: 9\nitems:\n  a:\n    slot: 1\n    conditions: ['placeholder:player_level >= 5']\n");
        start();
        Player steve = op("Steve");
        steve.setLevel(4);
        steve.performCommand("menu");
        assertNull(steve.getOpenInventory().getTopInventory().getItem(1));
        steve.setLevel(5);
        steve.performCommand("menu");
        assertEquals(Material.STONE, steve.getOpenInventory().getTopInventory().getItem(1).getType());
    }

    @Test
    void otherPluginsAddActionsConditionsCommandsAndForms() throws Exception {
        menu("api", "size: 9\nitems:\n  a:\n    slot: 0\n    conditions: ['level:player_level >= 3']\n    actions: ['[Shout] hi']\n");
        start();
        MenuForms api = MenuForms.getInstance();
        assertSame(plugin, api);
        // Tags are matched ignoring case, so [Shout] in the menu reaches the action registered as
        // shout, which upper-cases 'hi' to 'HI'.
        api.getActionExecutor().registerAction("shout", (player, data) -> player.sendMessage(data.toUpperCase()));
        // The prefix level: reuses PlaceholderCondition, so 'player_level >= 3' holds at level 3
        // and the button is shown and clickable.
        api.getConditionChecker().registerCondition("level", new PlaceholderCondition(api));
        DynamicCommandManager commands = api.getCustomCommandManager();
        // The custom command /apimenu opens 'api'; once it is unregistered, the server answers as
        // it does for any unknown command.
        commands.registerCustomCommand("apimenu", "api");
        assertTrue(commands.isCommandRegistered("apimenu"));
        assertEquals("api", commands.getRegisteredCommands().get("apimenu").getMenuName());

        Player steve = op("Steve");
        steve.setLevel(3);
        steve.performCommand("apimenu");
        standIn.click(steve, 0);
        assertShown("[Steve] message: HI");
        commands.unregisterCustomCommand("apimenu");
        steve.performCommand("apimenu");
        assertShown("[Steve] message: Unknown command. Type \"/help\" for help.");

        assertEquals(List.of("api"), api.getMenuManager().getAllMenuNames());
        // The file sets no title, so the title is the menu's name 'api'.
        assertEquals("api", api.getMenuManager().getMenu("api").getTitle());
        api.getMenuManager().openMenu(steve, "api");
        api.getMenuManager().refreshMenu(steve);
        // Three openings: by /apimenu, by openMenu and by refreshMenu, which reopens the player's
        // current menu; the second /apimenu came after unregistering and opened nothing.
        assertEquals(3, count("[Steve] opened inventory \"api\" (9 slots)"));

        Player alex = standIn.join("Alex", true);
        assertTrue(api.getFormManager().isFloodgateAvailable());
        assertTrue(api.getFormManager().isBedrockPlayer(alex));
        assertFalse(api.getFormManager().isBedrockPlayer(steve));
        // sendBedrockForm takes the form as a map; without content, the shown line ends right
        // after the title.
        api.getFormManager().sendBedrockForm(alex, Map.of("title", "T", "buttons", List.of(Map.of("text", "B"))));
        assertShown("[Alex] form \"T\": ");
        api.getFormManager().reinitializeFloodgate();
        assertShown("[MenuForms] INFO: Attempting to reinitialize Floodgate API...");
    }
}
