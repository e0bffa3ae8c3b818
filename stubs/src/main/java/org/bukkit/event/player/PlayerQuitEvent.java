// Stand-in for org.bukkit.event.player.PlayerQuitEvent of the Bukkit API (the quit message left out).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {

	public PlayerQuitEvent(Player who) {
		super(who);
	}
}
