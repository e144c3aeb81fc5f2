/*
 * Exposes block counts as doubles: one getter per ore type, totals for all blocks and for mineable
 * blocks, and a map of further counts keyed by BlockData.
 */
package lu.zentabex.logex.interfaces;

import java.util.Map;

import lu.zentabex.logex.util.BlockData;

public interface OreMap
{
	public abstract double getEmeralds();
	public abstract double getDiamonds();
	public abstract double getGold();
	public abstract double getIron();
	public abstract double getRedstone();
	public abstract double getLapis();
	public abstract double getCoal();
	public abstract double getTotalBlocks();
	public abstract double getMineableBlocks();
	public abstract Map<BlockData, Double> getOthers();
}
