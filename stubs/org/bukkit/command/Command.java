// Stand-in for the Bukkit API (stubs/, see README): a command a plugin declared in its plugin.yml.
package org.bukkit.command;

public class Command {
	private final String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
