// Stand-in for org.bukkit.command.ConsoleCommandSender of the Bukkit API.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
