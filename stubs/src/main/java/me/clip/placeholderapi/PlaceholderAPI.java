// Stand-in for me.clip.placeholderapi.PlaceholderAPI of the PlaceholderAPI API: resolves %player_name% and
// leaves every other placeholder as it is.
package me.clip.placeholderapi;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {

	private static final Pattern PLACEHOLDER = Pattern.compile("%([^%]+)%");

	private PlaceholderAPI() {
	}

	public static boolean containsPlaceholders(String text) {
		return text != null && PLACEHOLDER.matcher(text).find();
	}

	public static String setPlaceholders(OfflinePlayer player, String text) {
		return text.replace("%player_name%", player.getName());
	}

	public static List<String> setPlaceholders(OfflinePlayer player, List<String> text) {
		return text.stream().map(line -> setPlaceholders(player, line)).collect(Collectors.toList());
	}
}
