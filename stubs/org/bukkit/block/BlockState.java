// Stand-in for the Bukkit API (stubs/, see README): a block's type and data at one moment.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class BlockState {
	private final Block block;
	private final int type;
	private final byte data;

	public BlockState(Block block) {
		this(block, block.getTypeId(), block.getData());
	}

	public BlockState(Block block, int type, byte data) {
		this.block = block;
		this.type = type;
		this.data = data;
	}

	public int getTypeId() {
		return type;
	}

	public Material getType() {
		return Material.getMaterial(type);
	}

	public MaterialData getData() {
		return new MaterialData(type, data);
	}

	public Location getLocation() {
		return block.getLocation();
	}

	/** Writes this state back into the world. */
	public void update() {
		block.setTypeIdAndData(type, data, false);
	}
}
