/*
 * Holds a location as whole block coordinates plus a world name. from takes a Bukkit Location, and
 * buildLocation rebuilds one by looking the world up by name.
 */
package lu.zentabex.logex.util;

import org.bukkit.Bukkit;
import org.bukkit.Location;

/**
 * A block position: whole coordinates and a world name, equal when both match.
 */
public class Position {
	
	private int x, y, z;
	private String world;
	
	private Position(int x, int y, int z, String world){
		this.x = x;
		this.y = y;
		this.z = z;
		this.world = world;
	}
	
	public static Position from(Location l){
		return new Position(l.getBlockX(), l.getBlockY(), l.getBlockZ(), l.getWorld().getName());
	}
	
	public Location buildLocation(){
		return new Location(Bukkit.getWorld(world), x, y, z);
	}
	
	@Override
	public boolean equals(Object o){
		if(!(o instanceof Position)) return false;
		Position p = (Position) o;
		return p.x == x && p.y == y && p.z == z && p.world.equalsIgnoreCase(world);
	}
	
	@Override
	public int hashCode(){
		// World is left out, so worlds whose names differ only in case, which equals treats as the
		// same, still hash alike; (1, 64, 1) gives (31+64)*31+1 = 2946.
		return (x * 31 + y) * 31 + z;
	}

}
