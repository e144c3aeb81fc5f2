// Stand-in for the Bukkit API (stubs/, see README): a bucket used against a block face; getBucket is the full bucket.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;

public abstract class PlayerBucketEvent extends PlayerEvent {
	private final Block blockClicked;
	private final BlockFace face;
	private final Material bucket;

	public PlayerBucketEvent(Player player, Block blockClicked, BlockFace face, Material bucket) {
		super(player);
		this.blockClicked = blockClicked;
		this.face = face;
		this.bucket = bucket;
	}

	public Block getBlockClicked() {
		return blockClicked;
	}

	public BlockFace getBlockFace() {
		return face;
	}

	public Material getBucket() {
		return bucket;
	}
}
