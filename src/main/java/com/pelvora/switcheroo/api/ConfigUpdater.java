package com.pelvora.switcheroo.api;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.NonNull;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public class ConfigUpdater {

	/**
	 * Adds to toUpdate every key of the plug-in's resource that the file lacks, except keys under an
	 * ignored section, and keeps every key and value the file already has. The file is written only
	 * when a key was added. A file that is not valid YAML throws before anything is written.
	 */
	@NonNull
	public static void update(@NonNull Plugin plugin, @NonNull String resourceName, @NonNull File toUpdate,
			@NonNull List<String> ignoredSections) throws IOException {
		YamlConfiguration current = new YamlConfiguration();
		try {
			current.load(toUpdate);
		} catch (InvalidConfigurationException e) {
			throw new IOException(toUpdate.getName() + " is not valid YAML", e);
		}
		YamlConfiguration resource;
		try (Reader reader = new InputStreamReader(plugin.getResource(resourceName), StandardCharsets.UTF_8)) {
			resource = YamlConfiguration.loadConfiguration(reader);
		}
		boolean added = false;
		for (String key : resource.getKeys(true)) {
			boolean ignored = ignoredSections.stream().anyMatch(section -> key.equals(section) || key.startsWith(section + "."));
			if (!ignored && !resource.isConfigurationSection(key) && !current.contains(key)) {
				current.set(key, resource.get(key));
				added = true;
			}
		}
		if (added) {
			current.save(toUpdate);
		}
	}
}
