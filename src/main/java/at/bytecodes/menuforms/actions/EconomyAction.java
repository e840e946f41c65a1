/*
 * Deposits into or withdraws from the player's Vault balance, with the direction fixed by the give
 * flag. The data is the amount after placeholder replacement.
 */
package at.bytecodes.menuforms.actions;

import at.bytecodes.menuforms.MenuForms;

import me.clip.placeholderapi.PlaceholderAPI;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;

public class EconomyAction implements Action {
    private final MenuForms plugin;
    private final boolean give;

    public EconomyAction(MenuForms plugin) {
        this(plugin, true);
    }

    public EconomyAction(MenuForms plugin, boolean give) {
        this.plugin = plugin;
        this.give = give;
    }

    @Override
    public void execute(Player player, String data) {
        try {
            // Strips either tag, since one class serves both givemoney and takemoney.
            String amountStr = data.replaceFirst("^\\[givemoney\\]\\s*", "")
                    .replaceFirst("^\\[takemoney\\]\\s*", "");
            amountStr = PlaceholderAPI.setPlaceholders(player, amountStr);

            // Parsed before the Vault check, so a bad amount such as "10$" is logged as invalid
            // even without Vault; "250.5" moves 250.5.
            double amount = Double.parseDouble(amountStr);
            Economy economy = plugin.getEconomy();

            // Null when Vault or an economy provider was missing at enable time.
            if (economy == null) {
                plugin.getLogger().warning("Vault economy not found! Economy actions require Vault.");
                return;
            }

            if (give) {
                economy.depositPlayer(player, amount);
            } else {
                economy.withdrawPlayer(player, amount);
            }

        } catch (NumberFormatException e) {
            plugin.getLogger().warning("Invalid amount in economy action: " + data);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to execute economy action: " + data);
            e.printStackTrace();
        }
    }
}
