// Stand-in for org.bukkit.Sound of the Bukkit API: the sounds the plug-in and its config name.
package org.bukkit;

public enum Sound {
	BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_PLING, ENTITY_EXPERIENCE_ORB_PICKUP
}
