package com.pelvora.switcheroo.api;

import lombok.NonNull;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class MessageUtil {

	/**
	 * The middle of the chat box, in pixels of the default font.
	 */
	private static final int CENTER_PX = 154;

	/**
	 * Translates & colour codes, so "&aHi" becomes green "Hi".
	 */
	@NonNull
	public static String color(@NonNull String message) {
		return ChatColor.translateAlternateColorCodes('&', message);
	}

	/**
	 * Sends the coloured message with enough spaces in front to centre it in the chat box. Its width
	 * is measured without colour codes, each character one pixel wider than its glyph, and bold
	 * characters one pixel more.
	 */
	@NonNull
	public static void sendCenteredMessage(@NonNull Player player, @NonNull String message) {
		String colored = color(message);
		int messagePx = 0;
		boolean previousCode = false;
		boolean bold = false;
		for (char c : colored.toCharArray()) {
			if (c == ChatColor.COLOR_CHAR) {
				previousCode = true;
			} else if (previousCode) {
				previousCode = false;
				// A colour code ends bold text, while other format codes keep it.
				bold = c == 'l' || (bold && "kmno".indexOf(c) >= 0);
			} else {
				messagePx += charWidth(c) + (bold ? 2 : 1);
			}
		}
		StringBuilder centered = new StringBuilder();
		for (int compensated = 0; compensated < CENTER_PX - messagePx / 2; compensated += charWidth(' ') + 1) {
			centered.append(' ');
		}
		player.sendMessage(centered + colored);
	}

	/**
	 * The glyph width in pixels of a character of the default font.
	 */
	@NonNull
	private static int charWidth(char c) {
		if ("!',.:;i|".indexOf(c) >= 0) {
			return 1;
		} else if ("`l".indexOf(c) >= 0) {
			return 2;
		} else if (" \"()*I[]t{}".indexOf(c) >= 0) {
			return 3;
		} else if ("<>fk".indexOf(c) >= 0) {
			return 4;
		} else if ("@~".indexOf(c) >= 0) {
			return 6;
		}
		return 5;
	}

	/**
	 * Upper-cases the first letter of each word and lower-cases the rest, where words are split at
	 * spaces and underscores: "GOLD_INGOT" gives "Gold_Ingot".
	 */
	@NonNull
	public static String capitalizeFully(@NonNull String text) {
		StringBuilder capitalized = new StringBuilder(text.length());
		boolean wordStart = true;
		for (char c : text.toCharArray()) {
			capitalized.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
			wordStart = c == ' ' || c == '_';
		}
		return capitalized.toString();
	}
}
