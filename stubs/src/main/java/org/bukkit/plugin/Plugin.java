// Stand-in for org.bukkit.plugin.Plugin of the Bukkit API.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;

import org.bukkit.Server;

/**
 * Unlike Bukkit's Plugin, this does not extend TabExecutor.
 */
public interface Plugin {

	String getName();

	PluginDescriptionFile getDescription();

	File getDataFolder();

	InputStream getResource(String filename);

	Server getServer();

	boolean isEnabled();

	void onEnable();

	void onDisable();
}
