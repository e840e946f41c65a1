package net.milkbowl.vault.economy;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's economy service (not the real plug-in); the stand-in server registers an
 * in-memory one.
 */
public interface Economy {
    double getBalance(Player player);

    boolean depositPlayer(Player player, double amount);

    boolean withdrawPlayer(Player player, double amount);
}
