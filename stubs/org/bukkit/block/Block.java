// Stand-in for the Bukkit API (stubs/, see README): one block of a world, read and written through the world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public int getTypeId() {
		return world.getStored(x, y, z)[0];
	}

	public Material getType() {
		return Material.getMaterial(getTypeId());
	}

	public byte getData() {
		return (byte) world.getStored(x, y, z)[1];
	}

	public boolean setTypeIdAndData(int type, byte data, boolean applyPhysics) {
		world.store(x, y, z, type, data);
		return true;
	}

	public Block getRelative(BlockFace face) {
		return getRelative(face, 1);
	}

	public Block getRelative(BlockFace face, int distance) {
		return new Block(world, x + face.getModX() * distance, y + face.getModY() * distance, z + face.getModZ() * distance);
	}

	/** A snapshot of the block as it is now. */
	public BlockState getState() {
		return new BlockState(this);
	}
}
