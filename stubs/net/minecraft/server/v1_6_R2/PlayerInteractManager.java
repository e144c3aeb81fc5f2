// Stand-in for the Minecraft server internals (stubs/, see README): how a player acts on his world.
package net.minecraft.server.v1_6_R2;

public class PlayerInteractManager {
	public PlayerInteractManager(WorldServer world) {
	}
}
