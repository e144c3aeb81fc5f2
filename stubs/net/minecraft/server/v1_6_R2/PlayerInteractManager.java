// Stand-in for the Minecraft server internals (stubs/, see README): how a player acts on his world.
package net.minecraft.server.v1_6_R2;

public class PlayerInteractManager {
	private final WorldServer world;

	public PlayerInteractManager(WorldServer world) {
		this.world = world;
	}

	public WorldServer getWorld() {
		return world;
	}
}
