// Stand-in for org.bukkit.entity.Player of the Bukkit API (with the HumanEntity members it inherits).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends Entity, OfflinePlayer, CommandSender {

	PlayerInventory getInventory();

	int getLevel();

	void setLevel(int level);

	void playSound(Location location, Sound sound, float volume, float pitch);

	void updateInventory();
}
