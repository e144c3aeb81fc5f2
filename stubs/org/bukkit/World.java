// Stand-in for the Bukkit API (stubs/, see README): a flat world that stores the blocks set in it
// (bedrock at y 0, stone up to y 62, grass at y 63, air above), the hanging entities and the time.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class World {
	private final String name;
	private final long seed;
	private long time = 0;
	private final Map<String, int[]> blocks = new HashMap<String, int[]>();
	private final List<Entity> entities = new ArrayList<Entity>();

	public World(String name) {
		this.name = name;
		this.seed = name.hashCode() * 1000003L;
	}

	public String getName() {
		return name;
	}

	public long getSeed() {
		return seed;
	}

	/** The time of day in ticks, 0 to 23999. */
	public long getTime() {
		return time;
	}

	public void addTime(long ticks) {
		time = (time + ticks) % 24000;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location l) {
		return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ());
	}

	/** Type id and data at that spot. */
	public int[] getStored(int x, int y, int z) {
		int[] v = blocks.get(x + "," + y + "," + z);
		if (v != null) return v;
		int id = y == 0 ? Material.BEDROCK.getId() : y < 63 ? Material.STONE.getId() : y == 63 ? Material.GRASS.getId() : 0;
		return new int[] { id, 0 };
	}

	public void store(int x, int y, int z, int id, int data) {
		blocks.put(x + "," + y + "," + z, new int[] { id, data });
	}

	public List<Entity> getEntities() {
		return entities;
	}
}
