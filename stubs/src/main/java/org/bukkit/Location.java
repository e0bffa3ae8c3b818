// Stand-in for org.bukkit.Location of the Bukkit API: a place in a world; the stand-in server has no world.
package org.bukkit;

public class Location {
}
