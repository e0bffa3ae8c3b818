package com.pelvora.switcheroo.cooldown;

import com.pelvora.switcheroo.SwitcherooPlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import lombok.NonNull;

import org.bukkit.entity.Player;

public class CooldownManager {

	private SwitcherooPlugin plugin = SwitcherooPlugin.plugin;
	
	private UUID uuid;
	
	/**
	 * Static, so every instance shares one map keyed by player UUID.
	 */
	@NonNull
	private static Map<UUID, Long> activeCooldown = new HashMap<UUID, Long>();
	
	/**
	 * Config minutes to seconds; default 1 gives 60.
	 */
	private int cooldownTime = plugin.getMainConfig().getInt("Data.cooldown", 1) * 60;

	@NonNull
	public CooldownManager(@NonNull Player player) {
		this.uuid = player.getUniqueId();
	}

	
	/**
	 * Starts a cooldown of the current player by adding them to an
	 * activeCooldown map
	 */
	@NonNull
	public void startCooldown() {
		activeCooldown.put(uuid, System.currentTimeMillis());
	}

	/**
	 * Checks if the current player has a cooldown already
	 * 
	 * @return true/false if they have a cooldown
	 */
	@NonNull
	public boolean hasCooldown() {
		return activeCooldown.containsKey(uuid);
	}

	/**
	 * Removes the cooldown for the current player
	 */
	@NonNull
	public void removeCooldown() {
		if (hasCooldown()) {
			activeCooldown.remove(uuid);
		}
	}

	/**
	 * Gets the remaining seconds of the cooldown
	 * 
	 * @return seconds as long
	 */
	@NonNull
	public long getRemainingSeconds() {
		// Negative once expired; throws if no entry exists. E.g. 120 s cooldown, started 1,000,000
		// ms, now 1,030,500 ms: 1000+120-1030 = 90.
		return (activeCooldown.get(uuid) / 1000) + cooldownTime - (System.currentTimeMillis() / 1000);
	}

}
