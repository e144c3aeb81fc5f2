// Stand-in for the Bukkit API (stubs/, see README): what a plugin asks of its server.
package org.bukkit;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	PluginManager getPluginManager();

	ServicesManager getServicesManager();

	BukkitScheduler getScheduler();

	ConsoleCommandSender getConsoleSender();

	/** The online player with that name, ignoring case, or null. */
	Player getPlayer(String name);

	Player[] getOnlinePlayers();

	OfflinePlayer getOfflinePlayer(String name);

	World getWorld(String name);

	String getBukkitVersion();
}
