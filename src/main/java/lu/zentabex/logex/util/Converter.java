/*
 * Static helpers that turn a WorldEdit BlockVector into a Bukkit Location in a given world, and
 * strip every ChatColor code from a string.
 */
package lu.zentabex.logex.util;

import com.sk89q.worldedit.BlockVector;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;

public class Converter {
	
	public static Location toLocation(BlockVector bv, World world){
		return new Location(world, bv.getX(), bv.getY(), bv.getZ());
	}
	
	public static String filterChatColors(String in){
		String buf = in;
		for(ChatColor cc : ChatColor.values()){
			buf = buf.replace(""+cc, "");
		}
		return buf;
	}

}
