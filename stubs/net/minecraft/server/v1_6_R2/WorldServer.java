// Stand-in for the Minecraft server internals (stubs/, see README): a loaded world.
package net.minecraft.server.v1_6_R2;

import org.bukkit.World;

public class WorldServer {
	private final World world;

	public WorldServer(World world) {
		this.world = world;
	}

	public World getWorld() {
		return world;
	}
}
