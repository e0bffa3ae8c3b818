// Stand-in for org.bukkit.plugin.ServicePriority of the Bukkit API.
package org.bukkit.plugin;

public enum ServicePriority {
	Lowest, Low, Normal, High, Highest
}
