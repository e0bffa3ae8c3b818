// Stand-in for me.realized.tokenmanager.api.TokenManager of the TokenManager API.
package me.realized.tokenmanager.api;

import java.util.OptionalLong;

import org.bukkit.entity.Player;

public interface TokenManager {

	/**
	 * Empty while the player's tokens are not loaded.
	 */
	OptionalLong getTokens(Player player);

	boolean addTokens(Player player, long amount);

	boolean removeTokens(Player player, long amount);
}
