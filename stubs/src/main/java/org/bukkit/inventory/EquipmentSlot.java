// Stand-in for org.bukkit.inventory.EquipmentSlot of the Bukkit API: the two hands.
package org.bukkit.inventory;

public enum EquipmentSlot {
	HAND, OFF_HAND
}
