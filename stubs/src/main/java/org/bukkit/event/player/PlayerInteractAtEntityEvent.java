// Stand-in for org.bukkit.event.player.PlayerInteractAtEntityEvent of the Bukkit API (the clicked position left out).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {

	public PlayerInteractAtEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand) {
		super(who, clickedEntity, hand);
	}
}
