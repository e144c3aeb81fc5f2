package lu.zentabex.logex;

import lu.zentabex.logex.util.Position;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * This class represents a Modification, which is either a Block modification or
 * an action while the player was holding a Block such as placing one
 */
public final class Modification {
	
	static final long serialVersionUID = 6797996890572426758L;

	/**
	 * These ints are written by submit and read back by parseFromInt, so they must stay unique and
	 * unchanged. The values 4 and 6 are not used.
	 */
	public static enum ModificationState {
		
		Plan_B_Value(-1),
		/**
		 * False marks a state that does not replace a block. Rollback then restores the logged
		 * block itself, not the source block.
		 */
		Breaked(0, false),
		Placed(1),
		BucketEmptied(2),
		BucketFilled(3, false),
		ItemPickedUp(5),
		WorldEdit_Block(7),
		WorldEdit_SuperPickaxe(8, false),
		Explosion(9),
		Bonemealed(10),
		GrownThroughBonemeal(11),
		;
		
		private int value = -1;
		private boolean replaced;
		
		/**
		 * An unknown value gives null, not Plan_B_Value.
		 */
		public static ModificationState parseFromInt(final int value) {
			for (ModificationState s : values()) {
				if (s.getInt() == value) {
					return s;
				}
			}
			return null;
		}
		
		public int getInt() {
			return value;
		}
		
		/**
		 * Gets wether this modification replaces a block
		 * @return True if this modification replaces a block, False otherwise
		 */
		public boolean isReplacedModification() {
			return replaced;
		}
		
		ModificationState(int value, boolean replaced) {
			this.value = value;
			this.replaced = replaced;
		}
		
		/**
		 * States given only a value replace a block by default.
		 */
		ModificationState(int value) {
			this(value, true);
		}
	}
	
	private String who;
	private ModificationState placed;
	private int blockid;
	/**
	 * 0 means no source block, and submit then leaves out the source field.
	 */
	private int sourceblockid = 0;
	private byte data = 0x00;
	private byte sourcedata = 0x00;
	private TimePointer tp;
	private int x, y, z;
	private String world;
	
	Modification(String w, Modification.ModificationState p, int b, TimePointer tp, Location loc) {
		who = w;
		placed = p;
		blockid = b;
		this.tp = tp;
		// Casting truncates toward zero, so -3.7 is stored as -3. Block locations hold whole
		// numbers and pass through unchanged.
		x = (int)loc.getX();
		y = (int)loc.getY();
		z = (int)loc.getZ();
		world = loc.getWorld().getName();
	}
	
	Modification(String w, Modification.ModificationState p, int b, TimePointer tp, String world, int x, int y, int z) {
		// The world must be loaded, since the other constructor reads the name from the world
		// Bukkit.getWorld returns.
		this(w, p, b, tp, new Location(Bukkit.getWorld(world), x, y, z));
	}
	
	/**
	 * Gets the player, whose action caused this modification
	 * @return The player's name
	 */
	public String getWho() {
		return who;
	}
	
	/**
	 * Gets the new {@link Block} data
	 * @return
	 */
	public byte getData() {
		return data;
	}
	
	public byte getSourceData() {
		return sourcedata;
	}
	
	public Modification setData(byte data) {
		this.data = data;
		return this;
	}
	
	public Modification setSource(int id, byte data) {
		this.sourceblockid = id;
		this.sourcedata = data;
		return this;
	}
	
	public Modification setSource(BlockState b) {
		this.sourceblockid = b.getTypeId();
		this.sourcedata = b.getData().getData();
		return this;
	}
	
	/**
	 * Gets the type of this modification
	 * @return The type of this modification
	 */
	public ModificationState getPlaced() {
		return placed;
	}
	
	/**
	 * Gets the {@link Block}'s id
	 * @return The id of the {@link Block}
	 */
	public int getBlockID() {
		return blockid;
	}
	
	/**
	 * Gets the {@link Block}'s {@link Material}
	 * @return The {@link Material} of the {@link Block}
	 */
	public Material getMaterial() {
		return Material.getMaterial(blockid);
	}
	
	/**
	 * Gets the id of the replaced {@link Block}, if any
	 * @return The id of the replaced {@link Block}
	 */
	public int getSourceBlockID() {
		return sourceblockid;
	}
	
	/**
	 * Gets the time and date of when this modification occured
	 * @return The {@link TimePointer} of this modification
	 */
	public TimePointer getTimePointer() {
		return tp;
	}
	
	/**
	 * Gets the {@link Location} of the modified {@link Block}
	 * @return The {@link Location} of the modified {@link Block}
	 */
	public Location getLocation() {
		// A new Location is built on each call. Its world is whatever Bukkit.getWorld returns for
		// the stored name at that moment.
		return new Location(Bukkit.getWorld(world), x, y, z);
	}
	
	public Position buildPosition() {
		return Position.from(getLocation());
	}
	
	/**
	 * Gets the {@link Block}, which this modification resulted in
	 * @return The {@link Block} of this modification
	 */
	public Block getBlock() {
		return getLocation().getBlock();
	}
	
	/**
	 * Wether the {@link World} of this modification exists
	 * @return 'True' if it exists, 'false' otherwise
	 */
	public boolean existsWorld() {
		return LogEx.existsWorld(world);
	}
	
	/**
	 * This <b>DEPRECATED</b> method tries to write the modification to the disk
	 * <br>This method has the same effect as calling method
	 * <span style="font-family: courier new;">submit(false)</span>
	 * <br>Use <span style="font-family: courier new;">submit(true)</span>
	 * for writing the modification to the disk and in statistics
	 * @deprecated
	 * @return
	 */
	@Deprecated
	public Modification submit() {
		return submit(false);
	}
	
	/**
	 * Tries to write the modification to the disk
	 * @return This {@link Modification} instance
	 */
	public Modification submit(final boolean stats) {
		// Returns null rather than this when LogEx.i is null, so chained calls must check.
		if (LogEx.i == null) return null;
		if (!LogEx.i.permissionManager.canLogModifications(getWho())) {
			return this;
		}
		// The record is date;time;playerID;state;x;y;z;id:data;worldID, with
		// ";sourceid:sourcedata" appended only when a source is set. For example, block 4 with
		// data 2 is written as 4:2.
		String r = tp.getDate()+";"+tp.getTime()+";"+Dictionary.latestInstance.getPlayerID(getWho())+";"+getPlaced().getInt()
			+";"+x+";"+y+";"+z+";"+getBlockID()+":"+getData()+";"
			+Dictionary.latestInstance.getWorldID(world);
		if (sourceblockid != 0) {
			r += ";"+sourceblockid+":"+sourcedata;
		}
		LogEx.i.logdata.write(r);

		// Statistics are counted only when stats is true. Rollback resubmits kept entries with
		// false.
		if (stats) {
			ModificationState ms = getPlaced();
			if (ms == ModificationState.Breaked) {
				LogEx.i.statisticsProvider.countBreak(getWho(), getMaterial(), getLocation());
			} else if (ms == ModificationState.Placed) {
				LogEx.i.statisticsProvider.countBuild(getWho(), getMaterial(), getLocation());
			} else if (ms == ModificationState.WorldEdit_Block) {
				LogEx.i.statisticsProvider.countWorldEdit(getWho(), getMaterial(), getLocation());
			} else {
				LogEx.i.statisticsProvider.countWorld(getLocation().getWorld());
				LogEx.i.statisticsProvider.countLocation(getLocation());
			}
		}
		
		return this;
	}
	
	public boolean matchesWithLocation(Location l) {
		return matchesWithLocation((int)l.getX(), (int)l.getY(), (int)l.getZ(), l.getWorld().getName());
	}
	
	public boolean matchesWithLocation(int x, int y, int z, String world) {
		// World names are compared case-insensitively, while coordinates must match exactly.
		if (this.x == x && this.y == y && this.z == z
				&& this.world.equalsIgnoreCase(world)) {
			return true;
		}
		return false;
	}
	
	/**
	 * The order is state, player name, date, time, block id, source id. Data values, coordinates
	 * and the world are not included.
	 */
	public String[] getAsArray() {
		String[] res = new String[6];
		res[0] = placed.value+"";
		res[1] = who;
		res[2] = tp.getDate();
		res[3] = tp.getTime();
		res[4] = blockid+"";
		res[5] = sourceblockid+"";
		return res;
	}
}
