// Stand-in for the TokenManager plug-in: token balances held in memory; a player's tokens are loaded once they
// are first given some.
package me.realized.tokenmanager;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalLong;
import java.util.UUID;

import me.realized.tokenmanager.api.TokenManager;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class TokenManagerPlugin extends JavaPlugin implements TokenManager {

	private final Map<UUID, Long> tokens = new HashMap<>();

	@Override
	public OptionalLong getTokens(Player player) {
		Long balance = tokens.get(player.getUniqueId());
		return balance == null ? OptionalLong.empty() : OptionalLong.of(balance);
	}

	@Override
	public boolean addTokens(Player player, long amount) {
		tokens.merge(player.getUniqueId(), amount, Long::sum);
		return true;
	}

	@Override
	public boolean removeTokens(Player player, long amount) {
		if (getTokens(player).orElse(0) < amount) {
			return false;
		}
		return addTokens(player, -amount);
	}
}
