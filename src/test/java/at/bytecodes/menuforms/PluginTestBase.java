package at.bytecodes.menuforms;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Enables MenuForms in the stand-in server, as the start does, in a folder of its own.
 */
abstract class PluginTestBase {
    @TempDir
    Path folder;
    StandInServer standIn;
    Server server;
    MenuForms plugin;

    void menu(String name, String yaml) throws IOException {
        write("menus/" + name + ".yml", yaml);
    }

    void write(String file, String text) throws IOException {
        Path path = folder.resolve("plugins/MenuForms/" + file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /**
     * The menu "test" with a button at slot 0 that runs the actions.
     */
    void testMenu(String... actions) throws IOException {
        StringBuilder yaml = new StringBuilder("size: 9\nitems:\n  button:\n    slot: 0\n    material: STONE\n    actions:\n");
        for (String action : actions) {
            yaml.append("      - '").append(action.replace("'", "''")).append("'\n");
        }
        menu("test", yaml.toString());
    }

    void start(String... leftOut) throws Exception {
        List<String> standIns = new ArrayList<>(StandInServer.STAND_INS);
        standIns.removeAll(List.of(leftOut));
        standIn = new StandInServer(folder.toFile());
        plugin = (MenuForms) standIn.start(standIns);
        server = standIn.getServer();
    }

    Player op(String name) {
        Player player = standIn.join(name, false);
        player.setOp(true);
        return player;
    }

    /**
     * Opens the menu "test" as the player and clicks its slot 0.
     */
    void clickTest(Player player) {
        player.performCommand("menu test");
        standIn.click(player, 0);
    }

    /**
     * Starts with the menu "test" whose button runs the actions, and clicks it as the operator Steve.
     */
    Player clickAsSteve(String... actions) throws Exception {
        testMenu(actions);
        start();
        Player steve = op("Steve");
        clickTest(steve);
        return steve;
    }

    void assertShown(String line) {
        assertTrue(server.getOutput().contains(line), "not shown: " + line + "\n" + String.join("\n", server.getOutput()));
    }

    void assertNotShown(String line) {
        assertFalse(server.getOutput().contains(line), "shown: " + line);
    }

    long count(String line) {
        return server.getOutput().stream().filter(line::equals).count();
    }
}
