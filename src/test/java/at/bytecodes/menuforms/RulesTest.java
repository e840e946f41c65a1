/*
 * Pins down the rules the features rest on, each test starting its own server through
 * PluginTestBase. It covers how condition strings parse and combine, how delayed and stateful
 * actions behave at their edges, how Bedrock form answers map to buttons, which clicks count, and
 * how reloads and missing plug-ins change behaviour. Results are read from server output, open
 * inventories, player state and metadata.
 */
package at.bytecodes.menuforms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.bytecodes.menuforms.conditions.ConditionChecker;
import at.bytecodes.menuforms.conditions.PermissionCondition;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.geysermc.floodgate.api.FloodgateApi;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on: conditions, actions, forms, clicks and reloads.
 */
class RulesTest extends PluginTestBase {

    @Test
    void conditionsOfEveryKindAndTheirCombinations() throws Exception {
        start();
        Player steve = standIn.join("Steve", false);
        // Steve holds permission a and has level 10, creative mode and world time 1000 in the
        // default world; every expected result below is traced against these values.
        steve.setPermission("a", true);
        steve.setLevel(10);
        steve.setGameMode(GameMode.CREATIVE);
        steve.getWorld().setTime(1000);
        ConditionChecker checker = plugin.getConditionChecker();
        Map<String, Boolean> expected = new LinkedHashMap<>();
        expected.put("permission:a", true);
        // A bare name is a permission, a leading - negates it, and a comma list holds when any
        // listed permission is held: 'b,a' is true and 'b,c' false.
        expected.put("a", true);
        expected.put("b", false);
        expected.put("-b", true);
        expected.put("-a", false);
        expected.put("b,a", true);
        expected.put("b,c", false);
        // Comparisons are numeric when both sides are numbers, so 10 == 10.0 holds; otherwise ==
        // and != compare text ignoring case, so 'steve' equals 'Steve'; > on text gives false, and
        // player_is_op is false for the non-operator Steve.
        expected.put("placeholder:player_level >= 10", true);
        expected.put("placeholder:player_level > 10", false);
        expected.put("placeholder:player_level == 10.0", true);
        expected.put("placeholder:player_name == steve", true);
        expected.put("placeholder:player_name != Steve", false);
        expected.put("placeholder:player_name > a", false);
        expected.put("placeholder:player_is_op", false);
        // World names and game modes match ignoring case; time:A-B holds when 1000 lies in the
        // range, 'now' compares against 1000, and a range that does not parse is false and logged
        // as a warning.
        expected.put("world:WORLD", true);
        expected.put("world:nether", false);
        expected.put("gamemode:creative", true);
        expected.put("time:0-12000", true);
        expected.put("time:2000-3000", false);
        expected.put("time:now > 500", true);
        expected.put("time:now < 500", false);
        expected.put("time:x-y", false);
        // Operators apply left to right with no precedence: (b && a) || a is true, but (a || b) &&
        // b is false.
        expected.put("b && a || a", true);
        expected.put("a || b && b", false);
        expected.put("a && world:world && gamemode:survival", false);
        expected.forEach((condition, result) ->
                assertEquals(result, checker.checkConditions(steve, List.of(condition)), condition));
        // A list holds only if every entry holds, and a blank entry passes: 'a', ' ',
        // 'world:world' is true while 'a', 'b' is false.
        assertTrue(checker.checkConditions(steve, List.of("a", " ", "world:world")));
        assertFalse(checker.checkConditions(steve, List.of("a", "b")));
        assertTrue(server.getOutput().contains("[MenuForms] WARNING: Invalid time condition: x-y"));
        PermissionCondition permissions = new PermissionCondition(plugin);
        // Used directly, PermissionCondition accepts the permission: prefix with a trailing comma
        // and still evaluates && against the second permission.
        assertTrue(permissions.test(steve, "permission:a, && a"));
        assertFalse(permissions.test(steve, "permission:a, && b"));
    }

    @Test
    void delayedPlayerCommandIsDroppedWhenThePlayerLeft() throws Exception {
        Player steve = clickAsSteve("[command] <delay=10>menu later", "[console] <delay=10>menu console");
        // Steve quits before the 10 ticks pass: the delayed console command still runs, and his
        // own delayed command is dropped.
        standIn.quit(steve);
        server.getScheduler().tick(10);
        assertShown("[CONSOLE] command: /menu console");
        assertNotShown("[Steve] command: /menu later");
    }

    @Test
    void takingExperienceLowersTheLevelAndStopsAtZero() throws Exception {
        // Trace: 20 points make level 2; taking 10 leaves 10 points, level 1 as shown; taking 25
        // stops at 0; 3 levels given and 5 taken stop at level 0; lower-case 5l is not read as
        // levels, so it is warned about.
        Player steve = clickAsSteve("[giveexp] 20", "[takeexp] 10", "[takeexp] 25", "[giveexp] 3L", "[takeexp] 5L", "[takeexp] 5l");
        assertShown("[Steve] level 1, total experience 10");
        assertEquals(0, steve.getTotalExperience());
        assertEquals(0, steve.getLevel());
        assertShown("[MenuForms] WARNING: Invalid amount in experience action: 5l");
    }

    @Test
    void metaOperationsChangeTheStoredValue() throws Exception {
        // coins: set 5, add 2.5 as int adds 2, subtract 1 gives 6, and the unknown multiply
        // changes nothing; switch on an unset key gives true even without a type, and remove drops
        // a key with or without a type.
        Player steve = clickAsSteve("[meta] set coins int 5", "[meta] add coins int 2.5", "[meta] subtract coins int 1",
                "[meta] switch flag boolean x", "[meta] set name string Bob", "[meta] remove name string x",
                "[meta] multiply coins int 2", "[meta] switch short", "[meta] set gone string x", "[meta] remove gone");
        assertEquals(6, steve.getMetadata("coins").get(0).value());
        assertEquals(true, steve.getMetadata("flag").get(0).value());
        assertFalse(steve.hasMetadata("name"));
        assertEquals(true, steve.getMetadata("short").get(0).value());
        assertFalse(steve.hasMetadata("gone"));
        assertShown("[MenuForms] WARNING: Unknown meta operation: multiply");
    }

    @Test
    void formAnswerNamesTheShownButtonsAndConditionsAreCheckedAgain() throws Exception {
        menu("main_menu", """
                bedrock_form:
                  buttons:
                    - text: First
                      actions: ['[message] first']
                    - text: Hidden
                      conditions: ['world:nether']
                      actions: ['[message] hidden']
                    - text: Third
                      conditions: ['-blocked']
                      actions: ['[message] third']
                """);
        menu("empty_form", "bedrock_form:\n  buttons: []\n");
        start();
        Player alex = standIn.join("Alex", true);
        alex.setPermission("hexaforms.menu.use", true);
        alex.performCommand("menu");
        // Hidden fails world:nether, so the form lists only First and Third, and the answer "1"
        // indexes the shown buttons, reaching Third.
        assertEquals(List.of("First", "Third"), FloodgateApi.getInstance().getPlayer(alex.getUniqueId()).getOpenForm().getButtons());
        standIn.answer(alex, "1");
        assertShown("[Alex] message: third");

        alex.performCommand("menu");
        // Conditions are checked again on the answer: Alex gains blocked after the form was sent,
        // so -blocked now fails and the actions are skipped with a warning.
        alex.setPermission("blocked", true);
        standIn.answer(alex, "1");
        assertEquals(1, count("[Alex] message: third"));
        assertShown("[MenuForms] WARNING: Button conditions no longer met for player Alex - skipping action execution");

        // A form with no buttons is not sent; a warning is logged and main_menu, which sets no
        // size, opens as 54 slots instead.
        alex.performCommand("menu empty_form");
        assertShown("[MenuForms] WARNING: No buttons found in bedrock form config");
        assertShown("[Alex] opened inventory \"main_menu\" (54 slots)");
    }

    @Test
    void withoutFloodgateFormsFallBackToTheMainMenu() throws Exception {
        menu("main_menu", "size: 9\n");
        // Leaving Floodgate out makes no player Bedrock, and a form request falls back to
        // main_menu as a Java inventory.
        start("floodgate");
        Player steve = op("Steve");
        assertFalse(plugin.getFormManager().isBedrockPlayer(steve));
        plugin.getFormManager().sendBedrockForm(steve, Map.of("buttons", List.of(Map.of("text", "B"))));
        assertShown("[MenuForms] INFO: Floodgate not available - falling back to Java menu for Steve");
        assertShown("[Steve] opened inventory \"main_menu\" (9 slots)");
    }

    @Test
    void clickRunsOnlyTheShownButtonOfTheMenusOwnSlots() throws Exception {
        menu("test", """
                size: 9
                items:
                  shown:
                    slot: 0
                    actions: ['[message] shown']
                  hidden:
                    slot: 0
                    conditions: ['world:nether']
                    actions: ['[message] hidden']
                  edge:
                    slot: 8
                    actions: ['[message] edge']
                """);
        start();
        Player steve = op("Steve");
        // Before any menu is open the click returns false; slot 9 is past the 9-slot menu, in
        // Steve's own inventory, so it returns true yet runs nothing, not even slot 8's button.
        assertFalse(standIn.click(steve, 0));
        steve.performCommand("menu test");
        assertTrue(standIn.click(steve, 9));
        assertNotShown("[Steve] message: edge");
        // Two buttons share slot 0, and only the one whose conditions pass runs.
        standIn.click(steve, 0);
        assertShown("[Steve] message: shown");
        assertNotShown("[Steve] message: hidden");
    }

    @Test
    void reloadRegistersCustomCommandsAgainAndDropsUnwantedOnes() throws Exception {
        write("config.yml", "custom-commands:\n  commands:\n    shop: shop\n");
        menu("shop", "size: 9\n");
        start();
        Player steve = op("Steve");
        steve.performCommand("shop");
        assertShown("[Steve] opened inventory \"shop\" (9 slots)");
        menu("sale", "size: 9\n");
        // Another owner's spawn command is put in the command map before the config names spawn as
        // a custom command.
        Command spawn = new PluginCommand("spawn", plugin);
        server.getCommandMap().register("other", spawn);
        write("config.yml", "custom-commands:\n  commands:\n    shop: sale\n    spawn: sale\n");
        // The reload remaps shop to sale without a restart.
        plugin.reload();
        steve.performCommand("shop");
        assertShown("[Steve] opened inventory \"sale\" (9 slots)");
        write("config.yml", "custom-commands:\n  enabled: false\n  commands:\n    shop: shop\n");
        plugin.reload();
        // With custom commands disabled, the other spawn command is still in the map while shop is
        // unregistered and becomes unknown.
        assertSame(spawn, server.getCommandMap().getCommand("spawn"));
        assertFalse(plugin.getCustomCommandManager().isCommandRegistered("shop"));
        steve.performCommand("shop");
        assertShown("[Steve] message: Unknown command. Type \"/help\" for help.");
    }

    @Test
    void withoutVaultMoneyAndPermissionActionsAreLogged() throws Exception {
        testMenu("[givemoney] 5", "[givepermission] vip");
        // Leaving Vault out gives one warning at start and one for each money or permission action
        // that is clicked.
        start("Vault");
        assertShown("[MenuForms] WARNING: Vault not found! Economy and Permission actions will not work.");
        clickTest(op("Steve"));
        assertShown("[MenuForms] WARNING: Vault economy not found! Economy actions require Vault.");
        assertShown("[MenuForms] WARNING: Vault permission not found! Permission actions require Vault.");
    }
}
