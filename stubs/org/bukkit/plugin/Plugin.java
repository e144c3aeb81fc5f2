// Stand-in for the Bukkit API (stubs/, see README): a plugin the server loads, enables, hands its
// commands to and disables.
package org.bukkit.plugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public interface Plugin {
	String getName();

	PluginDescriptionFile getDescription();

	void onEnable();

	void onDisable();

	boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args);
}
