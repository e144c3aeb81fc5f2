// Stand-in for WorldEdit (stubs/, see README): the two corners a player has chosen, and their world.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.Vector;

public class RegionSelector {
	private LocalWorld world;
	private Vector pos1, pos2;

	/** Sets corner 1 or 2; a corner in another world drops the other one. */
	public void selectPosition(int which, LocalWorld in, Vector pos) {
		if (world != null && world.getWorld() != in.getWorld()) pos1 = pos2 = null;
		world = in;
		if (which == 1) pos1 = pos;
		else pos2 = pos;
	}

	public LocalWorld getWorld() {
		return world;
	}

	public Region getRegion() throws IncompleteRegionException {
		if (pos1 == null || pos2 == null) throw new IncompleteRegionException("Make a region selection first.");
		return new CuboidRegion(pos1, pos2);
	}
}
