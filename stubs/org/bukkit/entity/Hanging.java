// Stand-in for the Bukkit API (stubs/, see README): an entity hung on a block face; it is attached to
// the block on its attached face.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

public class Hanging extends Entity {
	private final BlockFace attachedFace;

	public Hanging(EntityType type, Location location, BlockFace attachedFace) {
		super(type, location);
		this.attachedFace = attachedFace;
	}

	public BlockFace getAttachedFace() {
		return attachedFace;
	}

	public void remove() {
		dead = true;
		getWorld().getEntities().remove(this);
	}
}
