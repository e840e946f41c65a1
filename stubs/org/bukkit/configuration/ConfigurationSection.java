package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/**
 * Stand-in for Bukkit's ConfigurationSection (not the real API): values read by dotted paths.
 */
public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);

    List<String> getStringList(String path);

    boolean isConfigurationSection(String path);

    ConfigurationSection getConfigurationSection(String path);
}
