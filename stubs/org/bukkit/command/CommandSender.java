// Stand-in for the Bukkit API (stubs/, see README): whoever can run a command and be answered.
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);

	void sendMessage(String[] messages);

	String getName();

	boolean hasPermission(String node);

	boolean isOp();
}
