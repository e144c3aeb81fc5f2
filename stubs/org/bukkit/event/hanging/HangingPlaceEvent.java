// Stand-in for the Bukkit API (stubs/, see README): a player hangs an item frame or painting against a block face.
package org.bukkit.event.hanging;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * getHandlers gives null here; in Bukkit each event class returns its own HandlerList.
 */
public class HangingPlaceEvent extends Event implements Cancellable {
	private final Hanging entity;
	private final Player player;
	private final Block block;
	private final BlockFace face;
	private boolean cancelled = false;

	public HangingPlaceEvent(Hanging entity, Player player, Block block, BlockFace face) {
		this.entity = entity;
		this.player = player;
		this.block = block;
		this.face = face;
	}

	public Hanging getEntity() {
		return entity;
	}

	public Player getPlayer() {
		return player;
	}

	public Block getBlock() {
		return block;
	}

	public BlockFace getBlockFace() {
		return face;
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
