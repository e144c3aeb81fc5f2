/*
 * Custom Bukkit event that carries a location, a player, an integer type and a map of extra named
 * values. putSpecial and putSpecials return the event itself, so calls can be chained. One static
 * handler list is shared by every instance, which getHandlers and getHandlerList both return.
 */
package lu.zentabex.logex.events;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class LogExMaterialEvent extends Event
{
	private static final HandlerList handlers = new HandlerList();
	Location loc;
	Player p;
	int type = 0;
	/**Additional named values attached to this event*/
	HashMap <String, Object> specials;
	
	public LogExMaterialEvent(int type, Location loc, Player p) {
		this.loc = loc;
		this.type = type;
		this.p = p;
		specials = new HashMap<String, Object>();
	}
	
	public Location getClickedLocation()
	{
		return loc;
	}
	
	public Player getPlayer()
	{
		return p;
	}
	
	public int getType()
	{
		return type;
	}
	
	public LogExMaterialEvent putSpecial(String key, Object obj)
	{
		specials.put(key, obj);
		return this;
	}
	
	/**
	 * Replaces the map rather than merging into it, so earlier entries are dropped and later
	 * putSpecial calls write into the caller's map.
	 */
	public LogExMaterialEvent putSpecials(HashMap<String, Object> hm)
	{
		specials = hm;
		return this;
	}
	
	public Object getSpecial(String key)
	{
		return specials.get(key);
	}

	@Override
	public HandlerList getHandlers()
	{
		return handlers;
	}
	
	public static HandlerList getHandlerList()
	{
		return handlers;
  }
}
