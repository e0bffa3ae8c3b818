// Stand-in for org.bukkit.plugin.java.JavaPlugin of the Bukkit API: a plug-in's main class, set up by the server
// that loads it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {

	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private ClassLoader classLoader;
	private boolean enabled;

	/**
	 * Called by the server that loads the plug-in, before it is enabled.
	 */
	public final void init(Server server, PluginDescriptionFile description, File dataFolder, ClassLoader classLoader) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
		this.classLoader = classLoader;
	}

	/**
	 * Called by the server: runs onEnable or onDisable when the state changes.
	 */
	public final void setEnabled(boolean enabled) {
		if (this.enabled != enabled) {
			this.enabled = enabled;
			if (enabled) {
				onEnable();
			} else {
				onDisable();
			}
		}
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	@Override
	public final Server getServer() {
		return server;
	}

	@Override
	public final PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public final String getName() {
		return description.getName();
	}

	@Override
	public final File getDataFolder() {
		return dataFolder;
	}

	/**
	 * A file of the plug-in's own jar (for a plug-in loaded from the classpath, of the classpath),
	 * or null when there is none.
	 */
	@Override
	public InputStream getResource(String filename) {
		URL url = classLoader instanceof URLClassLoader ? ((URLClassLoader) classLoader).findResource(filename)
				: classLoader.getResource(filename);
		try {
			if (url == null) {
				return null;
			}
			URLConnection connection = url.openConnection();
			connection.setUseCaches(false);
			return connection.getInputStream();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Copies a resource of the jar into the data folder; an existing file is kept unless replace.
	 */
	public void saveResource(String resourcePath, boolean replace) {
		InputStream in = getResource(resourcePath);
		if (in == null) {
			throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
		}
		File outFile = new File(dataFolder, resourcePath);
		try (in) {
			if (replace || !outFile.exists()) {
				outFile.getParentFile().mkdirs();
				Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not save " + outFile, e);
		}
	}
}
