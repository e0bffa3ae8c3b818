// Stand-in for org.bukkit.event.player.PlayerKickEvent of the Bukkit API (reason and leave message left out).
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerKickEvent extends PlayerEvent {

	public PlayerKickEvent(Player playerKicked) {
		super(playerKicked);
	}
}
