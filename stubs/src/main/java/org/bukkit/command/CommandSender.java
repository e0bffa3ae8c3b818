// Stand-in for org.bukkit.command.CommandSender of the Bukkit API (with the Permissible members it inherits).
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	String getName();

	boolean isOp();

	boolean hasPermission(String name);
}
