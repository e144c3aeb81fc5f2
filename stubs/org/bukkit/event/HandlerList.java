// Stand-in for the Bukkit API (stubs/, see README): an event class's handler list; the stand-in's
// PluginManager dispatches events, so this holds nothing.
package org.bukkit.event;

public class HandlerList {
}
