package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Bukkit's MemoryConfiguration (not the real API): a section over nested maps, as
 * snakeyaml reads them; a nested map is a section.
 */
public class MemoryConfiguration implements ConfigurationSection {
    private final Map<?, ?> values;

    public MemoryConfiguration() {
        this(new LinkedHashMap<>());
    }

    protected MemoryConfiguration(Map<?, ?> values) {
        this.values = values;
    }

    /**
     * Stores the map under path and answers it as a section.
     */
    @SuppressWarnings("unchecked")
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ((Map<String, Object>) values).put(path, map);
        return new MemoryConfiguration(map);
    }

    public Object get(String path) {
        Object current = values;
        for (String key : path.split("\\.")) {
            if (!(current instanceof Map<?, ?> map)) {
                return null;
            }
            current = null;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                if (String.valueOf(entry.getKey()).equals(key)) {
                    current = entry.getValue();
                    break;
                }
            }
        }
        return current;
    }

    /**
     * Only the keys of this section itself; deep is not followed.
     */
    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(k -> keys.add(String.valueOf(k)));
        return keys;
    }

    @Override
    public String getString(String path) { return getString(path, null); }

    /**
     * A number or boolean is answered as text; a list or section gives def.
     */
    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map || value instanceof List ? def : String.valueOf(value);
    }

    @Override
    public int getInt(String path) { return getInt(path, 0); }

    @Override
    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean bool ? bool : def;
    }

    /**
     * An empty list when the path holds no list.
     */
    @Override
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> raw) {
            raw.stream().filter(v -> v != null && !(v instanceof Map) && !(v instanceof List))
                    .forEach(v -> list.add(String.valueOf(v)));
        }
        return list;
    }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new MemoryConfiguration(map) : null;
    }
}
