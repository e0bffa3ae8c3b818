// Stand-in for net.milkbowl.vault.economy.Economy of the Vault API.
package net.milkbowl.vault.economy;

import org.bukkit.OfflinePlayer;

/**
 * Vault's real Economy interface declares many more methods than these five.
 */
public interface Economy {

	boolean hasAccount(OfflinePlayer player);

	double getBalance(OfflinePlayer player);

	boolean has(OfflinePlayer player, double amount);

	EconomyResponse withdrawPlayer(OfflinePlayer player, double amount);

	EconomyResponse depositPlayer(OfflinePlayer player, double amount);
}
