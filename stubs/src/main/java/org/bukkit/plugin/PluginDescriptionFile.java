// Stand-in for org.bukkit.plugin.PluginDescriptionFile of the Bukkit API: what a plug-in's plugin.yml says.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public final class PluginDescriptionFile {

	private final String name;
	private final String main;
	private final List<String> authors = new ArrayList<>();
	private String website;
	private final Map<String, Map<String, Object>> commands = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	public PluginDescriptionFile(InputStream stream) {
		Map<String, Object> map = new Yaml().load(stream);
		// A missing name or main throws NullPointerException here, not Bukkit's
		// InvalidDescriptionException, and version is never read.
		name = map.get("name").toString();
		main = map.get("main").toString();
		if (map.get("authors") instanceof List) {
			((List<?>) map.get("authors")).forEach(author -> authors.add(author.toString()));
		}
		website = (String) map.get("website");
		if (map.get("commands") instanceof Map) {
			commands.putAll((Map<String, Map<String, Object>>) map.get("commands"));
		}
	}

	/**
	 * pluginVersion is ignored.
	 */
	public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
		name = pluginName;
		main = mainClass;
	}

	public String getName() {
		return name;
	}

	public String getMain() {
		return main;
	}

	public List<String> getAuthors() {
		return authors;
	}

	public String getWebsite() {
		return website;
	}

	public Map<String, Map<String, Object>> getCommands() {
		return commands;
	}
}
