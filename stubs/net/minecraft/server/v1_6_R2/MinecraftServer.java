// Stand-in for the Minecraft server internals (stubs/, see README): the worlds of the stand-in server.
package net.minecraft.server.v1_6_R2;

import org.bukkit.craftbukkit.v1_6_R2.CraftServer;

public class MinecraftServer {
	private final CraftServer server;

	public MinecraftServer(CraftServer server) {
		this.server = server;
	}

	/** The world with that index, 0 being the first loaded. */
	public WorldServer getWorldServer(int index) {
		return new WorldServer(server.getWorlds().get(index));
	}
}
