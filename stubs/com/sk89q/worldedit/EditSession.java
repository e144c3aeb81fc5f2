// Stand-in for WorldEdit (stubs/, see README): one edit of a world, kept in the session's history.
package com.sk89q.worldedit;

import com.sk89q.worldedit.patterns.Pattern;
import com.sk89q.worldedit.regions.Region;

public class EditSession {
	private final LocalWorld world;
	private int changed = 0;

	public EditSession(LocalWorld world) {
		this.world = world;
	}

	/** Sets every block of the region from the pattern; returns how many were set. */
	public int setBlocks(Region region, Pattern pattern) {
		for (BlockVector v : region) {
			world.getWorld().getBlockAt(v.getBlockX(), v.getBlockY(), v.getBlockZ()).setTypeIdAndData(pattern.next(v).getType(), (byte) 0, true);
			changed++;
		}
		return changed;
	}

	public int getBlockChangeCount() {
		return changed;
	}
}
