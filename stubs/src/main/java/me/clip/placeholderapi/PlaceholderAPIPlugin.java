// Stand-in for the PlaceholderAPI plug-in: enabling it is what other plug-ins look for.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {
}
