// Stand-in for the Bukkit API (stubs/, see README): the server console; it prints what it is sent,
// without colour codes, and holds every permission.
package org.bukkit.command;

import org.bukkit.ChatColor;

public class ConsoleCommandSender implements CommandSender {
	@Override
	public void sendMessage(String message) {
		System.out.println(ChatColor.stripColor(message));
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String m : messages) sendMessage(m);
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean hasPermission(String node) {
		return true;
	}

	@Override
	public boolean isOp() {
		return true;
	}
}
