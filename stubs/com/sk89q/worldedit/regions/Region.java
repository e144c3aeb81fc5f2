// Stand-in for WorldEdit (stubs/, see README): a set of block positions between two corners.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.BlockVector;
import com.sk89q.worldedit.Vector;

public interface Region extends Iterable<BlockVector> {
	Vector getMinimumPoint();

	Vector getMaximumPoint();
}
