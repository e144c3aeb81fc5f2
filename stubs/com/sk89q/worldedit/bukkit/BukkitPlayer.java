// Stand-in for WorldEdit (stubs/, see README): a Bukkit player wrapped for WorldEdit.
package com.sk89q.worldedit.bukkit;

import org.bukkit.entity.Player;

import com.sk89q.worldedit.LocalPlayer;
import com.sk89q.worldedit.ServerInterface;

public class BukkitPlayer extends LocalPlayer {
	private final Player player;

	public BukkitPlayer(WorldEditPlugin plugin, ServerInterface server, Player player) {
		this.player = player;
	}

	@Override
	public boolean isHoldingPickAxe() {
		return player.getItemInHand().getType().name().endsWith("_PICKAXE");
	}

	/** Needs the permission worldedit.override.bedrock. */
	@Override
	public boolean canDestroyBedrock() {
		return player.hasPermission("worldedit.override.bedrock");
	}

	@Override
	public boolean hasPermission(String permission) {
		return player.hasPermission(permission);
	}
}
