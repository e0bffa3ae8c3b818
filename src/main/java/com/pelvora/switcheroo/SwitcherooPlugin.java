/*
 * Acts as the plugin entry point: on enable it detects the optional PlaceholderAPI, Vault and
 * TokenManager hooks, stores the instance in a static field, loads config.yml from the data
 * folder, and then registers the conversion listener and the switcheroo command. The static field
 * and the loaded config must exist before the command executor is built, because that executor
 * reads both in its field initialisers. Other classes reach the hooks, the config and the time
 * formatter through the static instance.
 */
package com.pelvora.switcheroo;

import com.pelvora.switcheroo.command.MVSwitcheroo;
import com.pelvora.switcheroo.command.SwitcherooTabCompletion;
import com.pelvora.switcheroo.listener.ConversionHandler;

import java.io.File;
import java.io.IOException;

import lombok.NonNull;

import me.clip.placeholderapi.PlaceholderAPI;
import me.realized.tokenmanager.api.TokenManager;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class SwitcherooPlugin extends JavaPlugin {

	public File mainConfigFile;
	private FileConfiguration mainConfig;
	/**
	 * Set in onEnable and cleared in onDisable, so it is null while the plugin is disabled.
	 */
	public static SwitcherooPlugin plugin;
	/**
	 * True only when PlaceholderAPI was enabled at setup, and every PlaceholderAPI call is gated
	 * on it.
	 */
	public boolean placeholders = false;
	private Economy eco;
	private TokenManager tokenManager;

	@Override
	public void onEnable() {
		if (setupPlaceHolderAPI()) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] "
					+ ChatColor.GREEN + "PlaceholderAPI hooked!");
		} else {
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] "
					+ ChatColor.RED + "PlaceholderAPI not found. Feel free to install "
					+ ChatColor.AQUA + "PlaceholderAPI (by lamp_keeper)" + ChatColor.RED
					+ " in order to use additional placeholders.");
		}
		if (getServer().getPluginManager().isPluginEnabled("Vault")) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] "
					+ ChatColor.GREEN + "Vault hooked! Optional charge feature using Vault economy is now allowed!");
			this.setupEconomy();
		}
		if (getServer().getPluginManager().isPluginEnabled("TokenManager")) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] "
					+ ChatColor.GREEN + "TokenManager hooked! Optional charge feature using tokens is now allowed!");
			tokenManager = (TokenManager) getServer().getPluginManager().getPlugin("TokenManager");
		}
		// Set before the command is registered because MVSwitcheroo reads SwitcherooPlugin.plugin
		// and its main config while being constructed; loadMainConfig must run first for the same
		// reason.
		plugin = this;
		loadMainConfig();
		registerListeners();
		registerCommands();
	}

	@Override
	public void onDisable() {
		// Resets the static handle and hooks so a later onEnable detects them afresh, then cancels
		// any tasks this plugin scheduled.
		plugin = null;
		placeholders = false;
		eco = null;
		tokenManager = null;
		Bukkit.getScheduler().cancelTasks(this);
	}

	@NonNull
	public boolean setupPlaceHolderAPI() {
		if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
			placeholders = true;
		}
		return placeholders;
	}

	@NonNull
	public String replacePlaceholderAPI(@NonNull Player player, @NonNull String message) {
		String holders = message;
		// Returns the message unchanged when PlaceholderAPI is not hooked or the text holds no
		// placeholders.
		if (placeholders) {
			if (PlaceholderAPI.containsPlaceholders(holders)) {
				holders = PlaceholderAPI.setPlaceholders(player, holders);
			}
		}
		return holders;
	}

	@NonNull
	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		// Vault may be present without any economy provider registered
		this.eco = rsp == null ? null : rsp.getProvider();
		return this.eco != null;
	}

	@NonNull
	public Economy getEconomy() {
		// Null when Vault is not enabled or no economy provider is registered, so callers must
		// check before charging.
		return this.eco;
	}

	@NonNull
	public TokenManager getTokenManager() {
		return this.tokenManager;
	}

	@NonNull
	private void registerListeners() {
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(new ConversionHandler(), this);
	}

	@NonNull
	private void registerCommands() {
		Bukkit.getPluginCommand("switcheroo").setExecutor(new MVSwitcheroo());
		Bukkit.getPluginCommand("switcheroo").setTabCompleter(new SwitcherooTabCompletion());
	}

	@NonNull
	public String timeLeft(int timeoutSeconds) {
		int minutes = timeoutSeconds / 60;
		int seconds = timeoutSeconds % 60;
		String convertedCooldown = ((minutes > 0 ? minutes + "m " : "")
				+ (seconds > 0 ? seconds + "s" : ""));
		if (convertedCooldown.length() > 0
				&& (convertedCooldown.substring(convertedCooldown.length() - 1).equals(" "))) {
			convertedCooldown = convertedCooldown.substring(0, convertedCooldown.length() - 1);
		}
		return convertedCooldown;
	}

	@NonNull
	public FileConfiguration getMainConfig() {
		return this.mainConfig;
	}

	@NonNull
	public void saveMainConfig() {
		mainConfigFile = new File(this.getDataFolder(), "config.yml");
		try {
			getMainConfig().save(this.mainConfigFile);
		} catch (IOException e) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] "
					+ ChatColor.RED + "Failed to save config.yml!");
			e.printStackTrace();
			return;
		}
	}

	@NonNull
	public void loadMainConfig() {
		mainConfigFile = new File(this.getDataFolder(), "config.yml");
		// On first run, creates the data folder and copies the bundled config.yml into it.
		if (!this.mainConfigFile.exists()) {
			this.mainConfigFile.getParentFile().mkdirs();
			saveResource("config.yml", false);
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] "
					+ ChatColor.GREEN + "Created the config.yml!");
		}
		// A new configuration replaces the old one before loading, so after a failed load the
		// earlier values are gone, and callers fall back to their defaults.
		this.mainConfig = new YamlConfiguration();
		try {
			this.mainConfig.load(this.mainConfigFile);
		} catch (IOException | InvalidConfigurationException e) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + this.getName() + "] "
					+ ChatColor.RED + "Failed to load config.yml!");
			e.printStackTrace();
			return;
		}
	}
}
