// Stand-in for the Bukkit API (stubs/, see README): an item frame.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;

public class ItemFrame extends Hanging {
	public ItemFrame(Location location, BlockFace attachedFace) {
		super(EntityType.ITEM_FRAME, location, attachedFace);
	}
}
