/*
 * Handles the switcheroo command. Console senders get a credits line, players without op or the
 * switcheroo.admin permission get a centred credits banner, and admins can reload config.yml or
 * view the help text. Message templates come from the main config, with built-in defaults, and
 * have %prefix% and %cmd-label% substituted before MessageUtil applies colour codes.
 */
package com.pelvora.switcheroo.command;

import com.pelvora.switcheroo.SwitcherooPlugin;
import com.pelvora.switcheroo.api.ConfigUpdater;
import com.pelvora.switcheroo.api.MessageUtil;

import java.io.IOException;
import java.util.ArrayList;

import lombok.NonNull;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MVSwitcheroo implements CommandExecutor {

	/**
	 * Both fields are read when the executor is constructed, so SwitcherooPlugin.plugin and its
	 * main config must already be set; the prefix is not re-read after a reload.
	 */
	private SwitcherooPlugin plugin = SwitcherooPlugin.plugin;
	private String prefix = plugin.getMainConfig().getString("Messages.prefix", "&7[&dSwitch&beroo&7]");

	public boolean onCommand(@NonNull CommandSender executor, @NonNull Command cmd, @NonNull String label,
			@NonNull String[] args) {
		if (!(executor instanceof Player)) {
			executor.sendMessage(ChatColor.YELLOW + "[" + plugin.getName()
					+ "] " + ChatColor.GREEN + "Developed by "
					+ ChatColor.AQUA + plugin.getDescription().getAuthors().toString()
					+ ChatColor.GREEN + " for " + ChatColor.LIGHT_PURPLE + plugin.getDescription().getWebsite()
					+ ChatColor.GREEN + "!");
			return true;
		}
		Player player = (Player) executor;
		if (!player.isOp() && !player.hasPermission("switcheroo.admin")) {
			sendDevMessage(player);
			return true;
		}
		String reloadedConfig = plugin.getMainConfig().getString("Messages.reloaded-config",
				"%prefix% &aThe config.yml has been reloaded!")
				.replace("%cmd-label%", label).replaceAll("%prefix%", prefix);
		// Only a single argument selects a subcommand; no arguments, or two or more, show the
		// help.
		if (args.length == 1) {
			switch (args[0].toLowerCase()) {
				case "refresh":
				case "rl":
				case "reload":
					// When config.yml has been deleted, the bundled copy is written and the method
					// returns without calling loadMainConfig, so the configuration in memory stays
					// as it was.
					if (!plugin.mainConfigFile.exists()) {
						plugin.mainConfigFile.getParentFile().mkdirs();
						plugin.saveResource("config.yml", false);
						player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
						player.sendMessage(MessageUtil.color(reloadedConfig));
						Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + plugin.getName() + "] "
								+ ChatColor.GREEN + "Created the config.yml!");
						return true;
					}
					try {
						// The updater runs over the file on disk with an empty list, and then
						// loadMainConfig re-reads that file into a fresh configuration.
						ConfigUpdater.update(plugin, "config.yml", plugin.mainConfigFile, new ArrayList<>());
						plugin.loadMainConfig();
					} catch (IOException e) {
						Bukkit.getConsoleSender().sendMessage(ChatColor.YELLOW + "[" + plugin.getName() + "] "
								+ ChatColor.RED + "Failed to reload config.yml!");
						e.printStackTrace();
						return true;
					}
					player.sendMessage(MessageUtil.color(reloadedConfig));
					player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 1f);
					break;
				case "help":
				case "?":
				// Any unrecognised single argument also falls through to the help text.
				default:
					sendHelpMessage(player, label);
					break;
			}
			return true;
		} else {
			sendHelpMessage(player, label);
		}
		return true;
	}

	@NonNull
	private void sendHelpMessage(@NonNull Player player, @NonNull String label) {
		String adminHeader = plugin.getMainConfig().getString("Messages.admin-help-header", "%prefix% &cAdmin Help Commands:")
				.replace("%cmd-label%", label).replaceAll("%prefix%", prefix);
		player.sendMessage(MessageUtil.color(adminHeader));
		// Each configured help line gets the same substitutions; a missing list comes back empty,
		// so only the header is sent.
		for (String adminPage : plugin.getMainConfig().getStringList("Messages.admin-help-page")) {
			adminPage = adminPage.replaceAll("%prefix%", prefix).replace("%cmd-label%", label);
			player.sendMessage(MessageUtil.color(adminPage));
		}
	}

	@NonNull
	private void sendDevMessage(@NonNull Player player) {
		MessageUtil.sendCenteredMessage(player, "&6&m+&e&m--------------------------------------------------&6&m+");
		MessageUtil.sendCenteredMessage(player, " ");
		MessageUtil.sendCenteredMessage(player, "&d&lSwitch&b&leroo");
		MessageUtil.sendCenteredMessage(player, "&6Developed By &bQuillmaker");
		MessageUtil.sendCenteredMessage(player, " ");
		MessageUtil.sendCenteredMessage(player, "&6&m+&e&m--------------------------------------------------&6&m+");
	}
}
