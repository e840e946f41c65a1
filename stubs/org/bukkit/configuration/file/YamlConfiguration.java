package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.MemoryConfiguration;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration (not the real API): a configuration read from a YAML
 * file with snakeyaml.
 */
public class YamlConfiguration extends MemoryConfiguration {
    private YamlConfiguration(Map<?, ?> values) {
        super(values);
    }

    /**
     * A missing or empty file gives an empty configuration; a file that is not valid YAML throws.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
        try (InputStream in = new FileInputStream(file)) {
            Object data = new Yaml().load(in);
            return new YamlConfiguration(data instanceof Map<?, ?> map ? map : new LinkedHashMap<>());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }
}
