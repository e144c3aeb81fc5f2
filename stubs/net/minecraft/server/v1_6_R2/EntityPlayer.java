// Stand-in for the Minecraft server internals (stubs/, see README): a player entity built by name, not
// online; its Bukkit player starts at 0 64 0 of the given world until loadData reads what was saved.
package net.minecraft.server.v1_6_R2;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class EntityPlayer {
	private final Player bukkitEntity;

	public EntityPlayer(MinecraftServer server, WorldServer world, String name, PlayerInteractManager manager) {
		bukkitEntity = new Player(name, new Location(world.getWorld(), 0, 64, 0));
	}

	public Player getBukkitEntity() {
		return bukkitEntity;
	}
}
