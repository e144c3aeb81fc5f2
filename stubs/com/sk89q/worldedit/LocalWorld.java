// Stand-in for WorldEdit (stubs/, see README): a world as WorldEdit names it.
package com.sk89q.worldedit;

import org.bukkit.World;

public class LocalWorld {
	private final World world;

	public LocalWorld(World world) {
		this.world = world;
	}

	public String getName() {
		return world.getName();
	}

	public World getWorld() {
		return world;
	}
}
