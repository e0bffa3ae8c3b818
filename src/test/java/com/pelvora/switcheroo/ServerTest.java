/*
 * Gives each test a new StandInServer rooted in a JUnit temporary folder, with configFile pointing
 * at plugins/Switcheroo/config.yml inside it. enable writes an edited copy of the jar's config
 * there before loading the plug-in. seen and console return chat and console lines with colour
 * codes stripped, so tests compare plain text.
 */
package com.pelvora.switcheroo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts a stand-in server in a temporary folder for each test, and loads the plug-in through its
 * plugin.yml as a server does.
 */
abstract class ServerTest {

	@TempDir
	File folder;
	StandInServer server;
	File configFile;

	/**
	 * Runs before each test, and SwitchTest calls it again mid-test for a second server over the
	 * same folder, whose edits then overwrite config.yml.
	 */
	@BeforeEach
	void startServer() {
		server = new StandInServer(folder);
		configFile = new File(folder, "plugins/Switcheroo/config.yml");
	}

	<T extends JavaPlugin> T enableStandIn(String name, Class<T> main) throws Exception {
		// The description names main as the main class, so the server creates the instance that is
		// then cast and returned.
		JavaPlugin plugin = server.loadPlugin(new PluginDescriptionFile(name, "1.0", main.getName()), main.getClassLoader());
		server.enablePlugin(plugin);
		return main.cast(plugin);
	}

	/**
	 * Given (text, replacement) pairs, first writes config.yml as the jar's with each text replaced.
	 */
	SwitcherooPlugin enable(String... edits) throws Exception {
		// With no edits nothing is written, and the plug-in creates config.yml from the jar
		// itself.
		if (edits.length > 0) {
			String config = jarConfig();
			for (int i = 0; i < edits.length; i += 2) {
				// Each text must be present, so an edit that no longer matches the jar's config
				// fails the test instead of doing nothing. replace changes every occurrence, and
				// an odd number of arguments throws at edits[i + 1].
				assertTrue(config.contains(edits[i]), edits[i]);
				config = config.replace(edits[i], edits[i + 1]);
			}
			configFile.getParentFile().mkdirs();
			Files.writeString(configFile.toPath(), config);
		}
		JavaPlugin plugin = server.loadPlugin(getClass().getClassLoader());
		server.enablePlugin(plugin);
		return (SwitcherooPlugin) plugin;
	}

	String jarConfig() throws IOException {
		// This is the same text a first enable must write to configFile.
		return new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8);
	}

	static List<String> seen(StandInPlayer player) {
		return player.getMessages().stream().map(ChatColor::stripColor).toList();
	}

	List<String> console() {
		return server.getConsoleSender().getLines().stream().map(ChatColor::stripColor).toList();
	}
}
