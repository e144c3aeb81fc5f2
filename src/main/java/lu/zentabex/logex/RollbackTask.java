package lu.zentabex.logex;

import java.io.IOException;
import java.util.ArrayList;

import lu.zentabex.logex.util.BlockData;
import lu.zentabex.logex.util.Position;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * This class represents a rollback task
 */
public class RollbackTask {

	private LogEx plugin;
	private String w;
	private TimePointer r;
	private String player = null;
	/**
	 * positions, blockData and timePointers are parallel lists. Index i holds a position, the
	 * block to restore there, and the time of the entry that chose it.
	 */
	private ArrayList<Position> positions;
	private ArrayList<BlockData> blockData;
	private ArrayList<TimePointer> timePointers;
	private boolean cuboidSet = false;
	/**
	 * setCuboidFilter sets these so that x1 <= x2, y1 <= y2 and z1 <= z2. The bounds are
	 * inclusive.
	 */
	private double x1, y1, z1, x2, y2, z2;
	
	/**
	 * Instantiates a {@link RollbackTask}
	 * <br>The logdata of the main class is used for lookup
	 * @param plugin The plugin's main instance
	 * @param w The {@link World} to modify
	 * @param r The {@link TimePointer}, after which to rollback
	 */
	public RollbackTask(LogEx plugin, World w, TimePointer r) {
		this.plugin = plugin;
		// A world is required. Only its name is kept, and it is compared case-insensitively with
		// each entry.
		if (w == null) throw new NullPointerException();
		this.w = w.getName();
		this.r = r;
		positions = new ArrayList<>();
		blockData = new ArrayList<>();
		timePointers = new ArrayList<>();
	}
	
	/**
	 * Sets the {@link TimePointer} of this task
	 * <br>The {@link TimePointer} represents the moment, after
	 * which every modification should be undone
	 * @param r The {@link TimePointer} to set
	 * @return The {@link RollbackTask} itself
	 */
	public RollbackTask setTimePointer(TimePointer r) {
		this.r = r;
		return this;
	}
	
	/**
	 * Sets the player filter for this task
	 * <br>This means that only the modifications of a given
	 * specific player should be rolled back
	 * @param player The player's name
	 * @return The {@link RollbackTask} itself
	 */
	public RollbackTask setPlayerFilter(String player) {
		this.player = player;
		return this;
	}
	
	/**
	 * Sets a {@link Location} filter for this task
	 * <br>This means that only modifications that appeared
	 * inside the cuboid, which is represented by 2 corners,
	 * should be rolled back
	 * @param p1 The first corner of the cuboid
	 * @param p2 The second corner of the cuboid
	 * @return The {@link RollbackTask} itself
	 */
	public RollbackTask setCuboidFilter(Location p1, Location p2) {
		// Corners are sorted per axis, so either order gives the same box: x values 10 and 4 give
		// x1 = 4 and x2 = 10.
		if (p1.getX() <= p2.getX()) {
			x1 = p1.getX();
			x2 = p2.getX();
		} else {
			x1 = p2.getX();
			x2 = p1.getX();
		}
		if (p1.getY() <= p2.getY()) {
			y1 = p1.getY();
			y2 = p2.getY();
		} else {
			y1 = p2.getY();
			y2 = p1.getY();
		}
		if (p1.getZ() <= p2.getZ()) {
			z1 = p1.getZ();
			z2 = p2.getZ();
		} else {
			z1 = p2.getZ();
			z2 = p1.getZ();
		}
		cuboidSet = true;
		return this;
	}
	
	/**
	 * Starts the task
	 * <br>Note: This might take some time
	 * @return The number of {@link Block}s that were modified
	 */
	public int rollback() throws IOException {
		// This makes one pass over every log entry. Entries that fall in the world and time range
		// and pass both filters are undone and dropped, and all others are rewritten to the log
		// afterwards.
		ArrayList<Modification> toKeep = new ArrayList<>();
		for (Modification m : this.plugin.logdata.getModificationArray()) {
			boolean keep = true;
			if (m.getLocation().getWorld().getName().equalsIgnoreCase(w)
					&& (r.equals(m.getTimePointer()) || r.isYounger(m.getTimePointer()))) {
				//Modifications at or after r are undone, the others are kept
				keep = false;
				boolean add = false;
				int idx = -1;
				// Only one entry per position is kept. A later entry replaces the stored one only
				// if its time differs and the isYounger check fails, so with equal times the first
				// one seen wins.
				if (indexOf(m.buildPosition()) == -1) {
					add = true;
				} else {
					idx = indexOf(m.buildPosition());
					TimePointer rr = timePointers.get(idx);
					if (rr.equals(m.getTimePointer())) {
						add = false;
					} else if (rr.isYounger(m.getTimePointer())) {
						add = false;
					} else {
						add = true;
					}
				}
				//Ignore the whole procedure, if the player defined is not equal to the player of this modification
				if (player != null) {
					if (!m.getWho().equalsIgnoreCase(player)) {
						keep = true;
						add = false;
					}
				}
				//Ignore the whole procedure, if modification is not inside the cuboid
				if (cuboidSet) {
					Location mloc = m.getLocation();
					if (mloc.getX() >= x1 && mloc.getX() <= x2) {
						if (mloc.getY() >= y1 && mloc.getY() <= y2) {
							if (mloc.getZ() >= z1 && mloc.getZ() <= z2) {
								//Success so far
							} else {
								keep = true;
								add = false;
							}
						} else {
							keep = true;
							add = false;
						}
					} else {
						keep = true;
						add = false;
					}
				}
				if (add) {
					if (idx != -1) {
						positions.remove(idx);
						blockData.remove(idx);
						timePointers.remove(idx);
					}
					positions.add(m.buildPosition());
					// Replacing states restore the source block. Other states, such as Breaked,
					// restore the logged block itself.
					if (m.getPlaced().isReplacedModification()) {
						blockData.add(new BlockData(m.getSourceBlockID(), m.getSourceData()));
					} else {
						blockData.add(new BlockData(m.getBlockID(), m.getData()));
					}
					timePointers.add(m.getTimePointer());
				}
			}
			if (keep) {
				toKeep.add(m);
			}
		}
		//Erase and rewrite logdata
		this.plugin.logdata.erase();
		this.plugin.logdata.resetAll();
		for (Modification m : toKeep) {
			m.submit(false);
		}
		//Recount statistics
		this.plugin.statisticsProvider.init();
		
		//Rewrite chunks
		for (int c = 0; c < positions.size(); c++) {
			Position p = positions.get(c);
			BlockData b = blockData.get(c);
			// Passing false applies the block without physics updates.
			p.buildLocation().getBlock().setTypeIdAndData(b.getId(), b.getData(), false);
			TimePointer tp = timePointers.get(c);
			System.out.println(r.getDate()+" "+r.getTime()+" < "+tp.getDate()+" "+tp.getTime()+": "+(r.isYounger(tp) || r.equals(tp)));
		}
		
		// This is the number of distinct positions restored.
		return positions.size();
	}
	
	/**
	 * This is a linear search, so the rollback work grows with the square of the number of undone
	 * positions.
	 */
	private int indexOf(Position p) {
		for (int c = 0; c < positions.size(); c++) {
			if (positions.get(c).equals(p)) {
				return c;
			}
		}
		return -1;
	}
}
