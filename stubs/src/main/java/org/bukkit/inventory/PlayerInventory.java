// Stand-in for org.bukkit.inventory.PlayerInventory of the Bukkit API (with the Inventory members it inherits).
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {

	ItemStack[] getStorageContents();

	ItemStack getItem(int index);

	void setItem(int index, ItemStack item);

	ItemStack getItemInMainHand();

	void setItemInMainHand(ItemStack item);

	ItemStack getItemInOffHand();

	void setItemInOffHand(ItemStack item);

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	HashMap<Integer, ItemStack> removeItem(ItemStack... items);
}
