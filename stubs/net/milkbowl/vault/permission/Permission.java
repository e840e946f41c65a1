package net.milkbowl.vault.permission;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's permission service (not the real plug-in); the stand-in server registers
 * one that grants nodes on the player.
 */
public interface Permission {
    boolean playerAdd(Player player, String permission);

    boolean playerRemove(Player player, String permission);
}
