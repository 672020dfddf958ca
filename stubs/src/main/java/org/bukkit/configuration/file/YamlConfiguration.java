// Stand-in for the Bukkit server API, SnakeYAML reads the file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A file that is missing or cannot be read loads as an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            // Malformed YAML throws; Bukkit logs it instead.
            Map<String, Object> map = new Yaml().load(in);
            if (map != null) {
                config.root.putAll(map);
            }
        } catch (IOException e) {
            // Left empty, as a new file would be.
        }
        return config;
    }
}
