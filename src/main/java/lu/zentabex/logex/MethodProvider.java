/*
 * Tallies the blocks one player broke, read from the modification log, and exposes the counts
 * through an OreMap. buildOreMap calls getOreData. getOreData filters log entries by player, break
 * state and an optional hours window, counts them under lowercase keys, then seeds the expected
 * keys. OreMapInstance reads that map and links each configured mineable BlockData to the count
 * under its lowercased configured name.
 */
package lu.zentabex.logex;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lu.zentabex.logex.interfaces.OreMap;
import lu.zentabex.logex.util.BlockData;
import lu.zentabex.logex.util.CountMap;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Material;

public final class MethodProvider {

	LogEx lp;
	MethodProvider(LogEx lp) {
		this.lp = lp;
	}
	
	/**
	 * An hours value of -1 disables the time window. An exception while reading one entry is
	 * logged and only that entry is skipped, so one bad entry does not stop the tally.
	 */
	private HashMap<String, Double> getOreData(final String player, final int hours)
			throws NumberFormatException, IOException {
		CountMap<String> cm = new CountMap<String>();
		for (Modification m : lp.logdata.getModificationArray()) {
			try {
				boolean con = true;
				if (hours != -1) {
					// The cutoff is now minus the given hours, e.g. 24 gives the same clock time a
					// day earlier. An entry is skipped when the cutoff's isYounger check on its
					// time fails.
					Calendar c = Calendar.getInstance();
					c.add(Calendar.HOUR, -hours);
					TimePointer cas = TimePointer.from(c);
					if (!cas.isYounger(m.getTimePointer())) {
						con = false;
					}
				}
				if (con
						&& m.getPlaced() == Modification.ModificationState.Breaked
						&& player.equalsIgnoreCase(m.getWho())) {
					cm.count("total");
					Material type = m.getMaterial();
					// The fixed ores are tested before isMineable, so a configured mineable with
					// one of these materials is counted under the fixed key, not under its
					// configured name. Stone adds to mineable only, and every matched kind adds to
					// mineable as well as to total.
					if (type.equals(Material.DIAMOND_ORE)) {
						cm.count("diamond");
						cm.count("mineable");
					} else if (type.equals(Material.COAL_ORE)) {
						cm.count("coal");
						cm.count("mineable");
					} else if (type.equals(Material.REDSTONE_ORE)) {
						cm.count("redstone");
						cm.count("mineable");
					} else if (type.equals(Material.GOLD_ORE)) {
						cm.count("gold");
						cm.count("mineable");
					} else if (type.equals(Material.IRON_ORE)) {
						cm.count("iron");
						cm.count("mineable");
					} else if (type.equals(Material.EMERALD_ORE)) {
						cm.count("emerald");
						cm.count("mineable");
					} else if (type.equals(Material.LAPIS_ORE)) {
						cm.count("lapis");
						cm.count("mineable");
					} else if (type.equals(Material.STONE)) {
						cm.count("mineable");
					} else if (isMineable(m.getBlockID(), m.getData())) {
						cm.count(lp.mineables.getValue1(
								new BlockData(m.getBlockID(), m.getData())).toLowerCase());
						cm.count("mineable");
					}
				}
			} catch (Exception e) {
				LogEx.info("Ignoring corrupted entry...");
			}
		}
		// Make sure it has entries
		cm.count("diamond", 0.0);
		cm.count("coal", 0.0);
		cm.count("redstone", 0.0);
		cm.count("gold", 0.0);
		cm.count("iron", 0.0);
		cm.count("emerald", 0.0);
		cm.count("lapis", 0.0);
		cm.count("mineable", 0.0);
		cm.count("total", 0.0);
		// Configured mineables get a key too, so the OreMapInstance constructor finds a count for
		// each of them.
		for (BlockData key : lp.mineables.getKeys()) {
			cm.count(lp.mineables.getValue1(key).toLowerCase(),
					0.0);
		}
		return cm;
	}
	
	OreMap buildOreMap(final String player) {
		return buildOreMap(player, -1);
	}
	
	/**
	 * Any failure, including one from reading the log, yields null instead of a map, so callers
	 * must check for null.
	 */
	OreMap buildOreMap(final String player, final int hours) {
		try {
			return new OreMapInstance(
					getOreData(player, hours));
		} catch (Throwable t) {
			return null;
		}
	}
	
	/**
	 * Linear scan of the configured mineable keys; returns true only when both id and data match.
	 */
	boolean isMineable(final int id, final byte data) {
		Iterator<BlockData> iterator = lp.mineables.getKeys().iterator();
		while (iterator.hasNext()) {
			BlockData bd = iterator.next();
			if (bd.getId() == id && bd.getData() == data) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The getters unbox ref.get, so each relies on getOreData having seeded its key; a missing key
	 * would throw a NullPointerException.
	 */
	class OreMapInstance implements OreMap {

		Map<String, Double> ref;
		Map<BlockData, Double> others;
		
		OreMapInstance(Map<String, Double> ref) {
			this.ref = Collections.unmodifiableMap(ref);
			others = new HashMap<BlockData, Double>();
			for (BlockData key : lp.mineables.getKeys()) {
				others.put(key,
						ref.get(lp.mineables.getValue1(
								key).toLowerCase()));
			}
		}

		@Override
		public double getEmeralds() {
			return ref.get("emerald");
		}

		@Override
		public double getDiamonds() {
			return ref.get("diamond");
		}

		@Override
		public double getGold() {
			return ref.get("gold");
		}

		@Override
		public double getIron() {
			return ref.get("iron");
		}

		@Override
		public double getRedstone() {
			return ref.get("redstone");
		}

		@Override
		public double getLapis() {
			return ref.get("lapis");
		}

		@Override
		public double getCoal() {
			return ref.get("coal");
		}

		@Override
		public double getTotalBlocks() {
			return ref.get("total");
		}

		@Override
		public double getMineableBlocks() {
			return ref.get("mineable");
		}
		
		@Override
		public Map<BlockData, Double> getOthers() {
			return Collections.unmodifiableMap(others);
		}
		
	}
	
}
