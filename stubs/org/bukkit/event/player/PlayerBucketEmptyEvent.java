// Stand-in for the Bukkit API (stubs/, see README): a player empties a bucket against a block face.
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerBucketEmptyEvent extends PlayerBucketEvent implements Cancellable {
	private boolean cancelled = false;

	public PlayerBucketEmptyEvent(Player player, Block blockClicked, BlockFace face, Material bucket) {
		super(player, blockClicked, face, bucket);
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
