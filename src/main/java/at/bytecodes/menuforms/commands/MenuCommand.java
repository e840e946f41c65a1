/*
 * Handles the general menu command. The first argument names the menu to open, "main_menu" is used
 * when none is given, and further arguments are ignored. Only hexaforms.menu.use is checked;
 * unlike CustomCommand, there is no per-menu permission. Players that FormManager reports as
 * Bedrock get the menu's Bedrock form if it has one with buttons, and everyone else gets the Java
 * menu from MenuManager.
 */
package at.bytecodes.menuforms.commands;

import at.bytecodes.menuforms.menus.FormManager;
import at.bytecodes.menuforms.menus.Menu;
import at.bytecodes.menuforms.menus.MenuManager;
import at.bytecodes.menuforms.utils.ColorUtils;

import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MenuCommand implements CommandExecutor {
    private final FormManager formManager;
    private final MenuManager menuManager;

    public MenuCommand(FormManager formManager, MenuManager menuManager) {
        this.formManager = formManager;
        this.menuManager = menuManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(ColorUtils.colorize("&cOnly players can use this command."));
            return true;
        }

        Player player = (Player) sender;
        
        if (!player.hasPermission("hexaforms.menu.use")) {
            player.sendMessage(ColorUtils.colorize("&cYou don't have permission to use this command!"));
            return true;
        }

        // With the argument shop, the shop menu opens; with no argument, main_menu opens.
        String menuName = args.length > 0 ? args[0] : "main_menu";
        
        boolean isBedrock = formManager.isBedrockPlayer(player);
        
        if (isBedrock) {
            // Open Bedrock menu if available
            openBedrockMenu(player, menuName);
        } else {
            // Open Java menu
            menuManager.openMenu(player, menuName);
        }

        // Returns true in every case, so Bukkit never prints the usage text.
        return true;
    }

    /**
     * Only this path checks here that the menu exists; the Java path hands the name to
     * MenuManager.openMenu unchanged.
     */
    private void openBedrockMenu(Player player, String menuName) {
        Menu menu = menuManager.getMenu(menuName);
        if (menu == null) {
            player.sendMessage(ColorUtils.colorize("&cMenu '" + menuName + "' not found."));
            return;
        }

        // bedrock_form must hold a map with a "buttons" key. Otherwise the player sees a notice
        // and the Java menu opens instead.
        Map<String, Object> bedrockConfig = (Map<String, Object>) menu.getOptions().get("bedrock_form");
        if (bedrockConfig != null && bedrockConfig.containsKey("buttons")) {
            formManager.sendBedrockForm(player, bedrockConfig);
        } else {
            // Fallback to Java menu
            player.sendMessage(ColorUtils.colorize("&cOpening Java menu (no Bedrock config)"));
            menuManager.openMenu(player, menuName);
        }
    }
}
