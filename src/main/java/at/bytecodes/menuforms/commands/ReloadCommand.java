/*
 * Handles /menureload: a sender without hexaforms.reload gets a red refusal, and any other sender,
 * console included, runs plugin.reload() and gets a green confirmation.
 */
package at.bytecodes.menuforms.commands;

import at.bytecodes.menuforms.MenuForms;
import at.bytecodes.menuforms.utils.ColorUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * /menureload: re-reads config.yml, the menus and the custom commands.
 */
public class ReloadCommand implements CommandExecutor {
    private final MenuForms plugin;

    public ReloadCommand(MenuForms plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!sender.hasPermission("hexaforms.reload")) {
            sender.sendMessage(ColorUtils.colorize("&cYou don't have permission to use this command!"));
            // Returning true even on refusal stops Bukkit from also printing the command's usage
            // text.
            return true;
        }

        plugin.reload();
        sender.sendMessage(ColorUtils.colorize("&aMenuForms reloaded."));
        return true;
    }
}
