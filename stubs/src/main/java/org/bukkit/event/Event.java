// Stand-in for org.bukkit.event.Event of the Bukkit API; the stand-in server finds handlers by their parameter type.
package org.bukkit.event;

public abstract class Event {
}
