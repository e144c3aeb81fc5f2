// Stand-in for the Bukkit API (stubs/, see README): a structure grows, e.g. a sapling into a tree; the blocks are set unless cancelled.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class StructureGrowEvent extends Event implements Cancellable {
	private final Location location;
	private final boolean bonemeal;
	private final Player player;
	private final List<BlockState> blocks;
	private boolean cancelled = false;

	public StructureGrowEvent(Location location, boolean bonemeal, Player player, List<BlockState> blocks) {
		this.location = location;
		this.bonemeal = bonemeal;
		this.player = player;
		this.blocks = blocks;
	}

	public Location getLocation() {
		return location;
	}

	public boolean isFromBonemeal() {
		return bonemeal;
	}

	public Player getPlayer() {
		return player;
	}

	public List<BlockState> getBlocks() {
		return blocks;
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
