// Stand-in for WorldEdit (stubs/, see README): a player's selection as Bukkit locations.
package com.sk89q.worldedit.bukkit.selections;

import org.bukkit.Location;
import org.bukkit.World;

import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.regions.Region;

/**
 * A class in this stub; in WorldEdit, Selection is an interface with more methods.
 */
public class Selection {
	private final World world;
	private final Region region;

	public Selection(World world, Region region) {
		this.world = world;
		this.region = region;
	}

	public Location getMinimumPoint() {
		Vector v = region.getMinimumPoint();
		return new Location(world, v.getX(), v.getY(), v.getZ());
	}

	public Location getMaximumPoint() {
		Vector v = region.getMaximumPoint();
		return new Location(world, v.getX(), v.getY(), v.getZ());
	}

	public Vector getNativeMinimumPoint() {
		return region.getMinimumPoint();
	}
}
