// Stand-in for WorldEdit (stubs/, see README): the box between two corners, both included.
package com.sk89q.worldedit.regions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;

public class CuboidRegion implements Region {
	private final Vector pos1, pos2;

	public CuboidRegion(Vector pos1, Vector pos2) {
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	@Override
	public Vector getMinimumPoint() {
		return new Vector(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
	}

	@Override
	public Vector getMaximumPoint() {
		return new Vector(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
	}

	@Override
	public Iterator<BlockVector> iterator() {
		Vector min = getMinimumPoint(), max = getMaximumPoint();
		// Builds every position into a list before iterating, unlike WorldEdit's lazy region
		// iterator.
		List<BlockVector> all = new ArrayList<BlockVector>();
		for (int x = min.getBlockX(); x <= max.getBlockX(); x++) {
			for (int y = min.getBlockY(); y <= max.getBlockY(); y++) {
				for (int z = min.getBlockZ(); z <= max.getBlockZ(); z++) all.add(new BlockVector(x, y, z));
			}
		}
		return all.iterator();
	}
}
