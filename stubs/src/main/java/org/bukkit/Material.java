// Stand-in for org.bukkit.Material of the Bukkit API: the materials the plug-in, its config and tests name.
package org.bukkit;

public enum Material {
	AIR(0), PLAYER_HEAD(64), GOLD_INGOT(64), DIAMOND_SWORD(1);

	private final int maxStackSize;

	Material(int maxStackSize) {
		this.maxStackSize = maxStackSize;
	}

	public int getMaxStackSize() {
		return maxStackSize;
	}
}
