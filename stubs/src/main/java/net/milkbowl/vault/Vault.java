// Stand-in for the Vault plug-in, together with an economy plug-in: when enabled it registers an in-memory
// economy with the services manager.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin {

	@Override
	public void onEnable() {
		getServer().getServicesManager().register(Economy.class, new Bank(), this, ServicePriority.Normal);
	}

	/**
	 * Balances by player; a player's first deposit opens the account.
	 */
	private static class Bank implements Economy {

		private final Map<UUID, Double> balances = new HashMap<>();

		@Override
		public boolean hasAccount(OfflinePlayer player) {
			return balances.containsKey(player.getUniqueId());
		}

		@Override
		public double getBalance(OfflinePlayer player) {
			return balances.getOrDefault(player.getUniqueId(), 0.0);
		}

		@Override
		public boolean has(OfflinePlayer player, double amount) {
			return getBalance(player) >= amount;
		}

		@Override
		public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
			if (!hasAccount(player) || !has(player, amount)) {
				return new EconomyResponse(0, getBalance(player), ResponseType.FAILURE, "Insufficient funds");
			}
			return depositPlayer(player, -amount);
		}

		@Override
		public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
			double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
			return new EconomyResponse(amount, balance, ResponseType.SUCCESS, null);
		}
	}
}
