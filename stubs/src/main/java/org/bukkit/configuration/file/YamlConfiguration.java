// Stand-in for org.bukkit.configuration.file.YamlConfiguration of the Bukkit API: YAML read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

	@Override
	public String saveToString() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		return root.isEmpty() ? "" : new Yaml(options).dump(root);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object loaded;
		try {
			loaded = new Yaml().load(contents);
		} catch (YAMLException e) {
			throw new InvalidConfigurationException(e);
		}
		if (loaded != null && !(loaded instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a Map.");
		}
		root = loaded == null ? new LinkedHashMap<>() : (Map<String, Object>) loaded;
	}

	/**
	 * A reader that fails or holds no valid YAML gives an empty configuration, and the console is
	 * told why.
	 */
	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.load(reader);
		} catch (IOException | InvalidConfigurationException e) {
			Bukkit.getConsoleSender().sendMessage("Cannot load configuration from stream: " + e.getMessage());
		}
		return config;
	}
}
