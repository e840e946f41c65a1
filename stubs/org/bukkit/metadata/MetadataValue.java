package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's MetadataValue (not the real API).
 */
public interface MetadataValue {
    Object value();

    Plugin getOwningPlugin();
}
