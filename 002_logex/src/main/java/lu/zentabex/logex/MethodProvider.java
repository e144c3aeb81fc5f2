/*
 * Counts a player's mined blocks from the logged modifications, grouped by ore type, for an ore
 * summary. getOreData walks every modification held by the plugin's log data. It keeps break
 * events by the given player inside the time window and tallies them into a CountMap, which is
 * returned as a map of names to counts.
 */
package lu.zentabex.logex;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;

import lu.zentabex.logex.util.CountMap;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Material;

public final class MethodProvider {
	LogEx lp;
	
	MethodProvider(LogEx m){
		lp = m;
	}
	
	public HashMap<String, Double> getOreData(String player, int hours) throws NumberFormatException, IOException{
		CountMap<String> cm = new CountMap<String>();
		for(Modification m:lp.logdata.getModificationArray()){
			try{
				boolean con = true;
				// An hours value of -1 turns the time filter off; otherwise, e.g. with 24, only
				// entries younger than 24 hours before now are counted. The cutoff is recomputed
				// for each entry.
				if(hours != -1){
					Calendar c = Calendar.getInstance();
					// Shifts the current time back by hours. Only entries younger than that point
					// are counted.
					c.add(Calendar.HOUR, -hours);
					TimePointer cas = TimePointer.from(c);
					if(!cas.isYounger(m.getTimePointer())) con = false;
				}
				if(con){
					if(m.getPlaced() == Modification.ModificationState.Breaked){
						if(player.equalsIgnoreCase(m.getWho())){
							// total counts every break by the player, whatever the material;
							// mineable counts only the known ores, stone and configured mineables.
							cm.count("total");
							Material type = m.getMaterial();
							if(type.equals(Material.DIAMOND_ORE)){
								cm.count("diamond");
								cm.count("mineable");
							}else if(type.equals(Material.COAL_ORE)){
								cm.count("coal");
								cm.count("mineable");
							}else if(type.equals(Material.REDSTONE_ORE)){
								cm.count("redstone");
								cm.count("mineable");
							}else if(type.equals(Material.GOLD_ORE)){
								cm.count("gold");
								cm.count("mineable");
							}else if(type.equals(Material.IRON_ORE)){
								cm.count("iron");
								cm.count("mineable");
							}else if(type.equals(Material.EMERALD_ORE)){
								cm.count("emerald");
								cm.count("mineable");
							}else if(type.equals(Material.LAPIS_ORE)){
								cm.count("lapis");
								cm.count("mineable");
							}else if(type.equals(Material.STONE)){
								cm.count("mineable");
							}else if(lp.mineables.containsKey(m.getBlockID())){
								cm.count(lp.mineables.getValue1(m.getBlockID()).toLowerCase());
								cm.count("mineable");
							}
						}
					}
				}
				}catch(Exception e){
					// An exception while reading one entry skips only that entry; the scan goes on
					// with the next one.
					LogEx.info("Ignoring corrupted entry...");
				}
		}
		// Passes 0.0 for each fixed key and each configured mineable name after the scan, so these
		// keys are touched with zero whether or not a matching break was found.
		cm.count("diamond", 0.0);
		cm.count("coal", 0.0);
		cm.count("redstone", 0.0);
		cm.count("gold", 0.0);
		cm.count("iron", 0.0);
		cm.count("emerald", 0.0);
		cm.count("lapis", 0.0);
		cm.count("mineable", 0.0);
		for(int key:lp.mineables.getKeys()){
			cm.count(lp.mineables.getValue1(key).toLowerCase(), 0.0);
		}
		return cm;
	}
}
