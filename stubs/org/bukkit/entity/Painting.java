// Stand-in for the Bukkit API (stubs/, see README): a painting.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

public class Painting extends Hanging {
	public Painting(Location location, BlockFace attachedFace) {
		super(EntityType.PAINTING, location, attachedFace);
	}
}
