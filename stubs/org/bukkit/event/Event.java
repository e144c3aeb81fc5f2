// Stand-in for the Bukkit API (stubs/, see README): something that happened, handed to the listeners
// registered for its class; the stand-in's PluginManager keeps those registrations itself.
package org.bukkit.event;

public abstract class Event {
	public HandlerList getHandlers() {
		return null;
	}
}
