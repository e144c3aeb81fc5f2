// Stand-in for the Bukkit API (stubs/, see README): a player placed a block; the replaced state is what stood there before, and a cancel puts it back.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event implements Cancellable {
	private final Block placed;
	private final BlockState replaced;
	private final Player player;
	private boolean cancelled = false;

	public BlockPlaceEvent(Block placed, BlockState replaced, Player player) {
		this.placed = placed;
		this.replaced = replaced;
		this.player = player;
	}

	public Block getBlockPlaced() {
		return placed;
	}

	public BlockState getBlockReplacedState() {
		return replaced;
	}

	public Player getPlayer() {
		return player;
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
