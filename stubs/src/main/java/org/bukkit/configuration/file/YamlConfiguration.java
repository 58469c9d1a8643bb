// Stand-in for the Bukkit API: a configuration read from YAML through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import standin.StandInServer;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            StandInServer.show("[server] Cannot load " + file + ": " + e);
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            // A list or plain value at the top level leaves the configuration empty here, with no
            // message; Bukkit reports it as invalid.
            if (stringKeys(new Yaml().load(reader)) instanceof Map<?, ?> root) config.map.putAll((Map<String, Object>) root);
        } catch (YAMLException e) {
            StandInServer.show("[server] Cannot load configuration: " + e.getMessage());
        }
        return config;
    }

    // Map keys become strings, as Bukkit reads them.
    private static Object stringKeys(Object value) {
        if (!(value instanceof Map<?, ?> section)) return value;
        Map<String, Object> result = new LinkedHashMap<>();
        section.forEach((key, child) -> result.put(String.valueOf(key), stringKeys(child)));
        return result;
    }
}
