// Stand-in for the Bukkit API (stubs/, see README): a player known by name, online or not.
package org.bukkit;

public class OfflinePlayer {
	private final String name;

	public OfflinePlayer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return ((org.bukkit.craftbukkit.v1_6_R2.CraftServer) Bukkit.getServer()).isOp(name);
	}
}
