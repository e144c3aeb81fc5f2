// Stand-in for WorldEdit (stubs/, see README): a block position.
package com.sk89q.worldedit;

public class BlockVector extends Vector {
	public BlockVector(double x, double y, double z) {
		super(x, y, z);
	}
}
