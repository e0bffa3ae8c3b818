// Stand-in for org.bukkit.entity.Entity of the Bukkit API.
package org.bukkit.entity;

import org.bukkit.Location;

public interface Entity {

	Location getLocation();
}
