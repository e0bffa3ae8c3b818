// Stand-in for org.bukkit.inventory.meta.SkullMeta of the Bukkit API.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {

	boolean hasOwner();

	OfflinePlayer getOwningPlayer();

	boolean setOwningPlayer(OfflinePlayer owner);
}
