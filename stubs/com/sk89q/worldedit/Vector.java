// Stand-in for WorldEdit (stubs/, see README): a point in space.
package com.sk89q.worldedit;

public class Vector {
	protected final double x, y, z;

	public Vector(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	/**
	 * Floors here, unlike WorldEdit's Vector, which rounds to the nearest integer.
	 */
	public int getBlockX() {
		return (int) Math.floor(x);
	}

	public int getBlockY() {
		return (int) Math.floor(y);
	}

	public int getBlockZ() {
		return (int) Math.floor(z);
	}

	public BlockVector toBlockVector() {
		return new BlockVector(getBlockX(), getBlockY(), getBlockZ());
	}
}
