/*
 * Reads WorldEdit's private LocalSession fields historyPointer and history by reflection, and
 * expands two corner Locations into every block Location of the box between them. The reflective
 * methods depend on those field names and throw if the fields are absent or inaccessible.
 */
package lu.zentabex.logex.util;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class WorldEditTools {
	
	public static int getHistoryPointer(LocalSession ls) throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException{
		Field field = LocalSession.class.getDeclaredField("historyPointer");
		field.setAccessible(true);
		return field.getInt(ls);
	}
	
	@SuppressWarnings({ "unchecked" })
	public static EditSession getEditSessionFromHistory(String player, int pointer) throws IllegalArgumentException, IllegalAccessException, SecurityException, NoSuchFieldException{
		final Field field = LocalSession.class.getDeclaredField("history");
		field.setAccessible(true);
		// history belongs to a session, so it is read from the player's own one.
		LinkedList<EditSession> ll = (LinkedList<EditSession>) field.get(((WorldEditPlugin) Bukkit.getServer().getPluginManager().getPlugin("WorldEdit")).getSession(Bukkit.getPlayer(player)));
		// pointer indexes the history list directly, so a value outside its range throws
		// IndexOutOfBoundsException.
		return ll.get(pointer);
	}

    public static Location[] getLocationsInArea(Location min, Location max){
        ArrayList<Location> res = new ArrayList<Location>();
        // Corners in different worlds, compared by reference, give null rather than an array.
        if(min.getWorld() != max.getWorld()){
            return null;
        }
        // Each axis is ordered so the loops count upward whichever corner is passed first; the
        // casts to int truncate toward zero, so -1.5 becomes -1.
        int min_x = 0, min_y = 0, min_z = 0, max_x = 0, max_y = 0, max_z = 0;
        if(min.getX() > max.getX()){
            min_x = (int) max.getX();
            max_x = (int) min.getX();
        }else{
            max_x = (int) max.getX();
            min_x = (int) min.getX();
        }
        if(min.getY() > max.getY()){
            min_y = (int) max.getY();
            max_y = (int) min.getY();
        }else{
            max_y = (int) max.getY();
            min_y = (int) min.getY();
        }
        if(min.getZ() > max.getZ()){
            min_z = (int) max.getZ();
            max_z = (int) min.getZ();
        }else{
            max_z = (int) max.getZ();
            min_z = (int) min.getZ();
        }
        // Bounds are inclusive, so corners (0,0,0) and (1,0,2) give 2×1×3 = 6 locations, with z
        // varying fastest, then y, then x.
        for(int xc = min_x; xc <= max_x; xc++){
            for(int yc = min_y; yc <= max_y; yc++){
                for(int zc = min_z; zc <= max_z; zc++){
                    res.add(new Location(min.getWorld(), xc, yc, zc));
                }
            }
        }
        return Arrays.copyOf(res.toArray(), res.toArray().length, Location[].class);
    }

}
