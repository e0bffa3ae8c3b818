// Stand-in for org.bukkit.command.PluginCommand of the Bukkit API: a command from plugin.yml, run by its executor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

	private final Plugin owningPlugin;
	private CommandExecutor executor;
	private TabCompleter completer;

	protected PluginCommand(String name, Plugin owner) {
		super(name);
		this.owningPlugin = owner;
	}

	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		// Unlike Bukkit, a disabled plug-in gives false instead of a CommandException, and no
		// permission check or usage message is handled.
		return owningPlugin.isEnabled() && executor != null && executor.onCommand(sender, this, commandLabel, args);
	}

	public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
		return completer == null ? null : completer.onTabComplete(sender, this, alias, args);
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public TabCompleter getTabCompleter() {
		return completer;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}
}
