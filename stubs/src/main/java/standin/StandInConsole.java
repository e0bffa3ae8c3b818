// Stand-in for a server's console: prints each line, without colour codes, and keeps it.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;

public class StandInConsole implements ConsoleCommandSender {

	private final List<String> lines = new ArrayList<>();

	@Override
	public void sendMessage(String message) {
		lines.add(message);
		System.out.println(ChatColor.stripColor(message));
	}

	/**
	 * Every line the console was sent, colour codes included.
	 */
	public List<String> getLines() {
		return lines;
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean isOp() {
		return true;
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}
}
