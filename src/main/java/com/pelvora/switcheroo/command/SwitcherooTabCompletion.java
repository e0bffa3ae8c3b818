package com.pelvora.switcheroo.command;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SwitcherooTabCompletion implements TabCompleter {

	/**
	 * Offers the sub-commands that start with the typed first argument, only to the players
	 * MVSwitcheroo lets run them: operators and holders of switcheroo.admin.
	 */
	@NonNull
	public List<String> onTabComplete(@NonNull CommandSender sender, @NonNull Command cmd, @NonNull String label,
			@NonNull String[] args) {
		List<String> completions = new ArrayList<>();
		if (args.length == 1 && sender instanceof Player && (sender.isOp() || sender.hasPermission("switcheroo.admin"))) {
			for (String subCommand : new String[] {"help", "reload"}) {
				if (subCommand.startsWith(args[0].toLowerCase())) {
					completions.add(subCommand);
				}
			}
		}
		return completions;
	}
}
