// Stand-in for the Bukkit API (stubs/, see README): marks a class whose @EventHandler methods receive events.
package org.bukkit.event;

public interface Listener {
}
