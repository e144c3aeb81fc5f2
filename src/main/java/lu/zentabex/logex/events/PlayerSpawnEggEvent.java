/*
 * Cancellable Bukkit event that records which player used which spawn egg, and where. The
 * cancelled flag starts false and changes only through setCancelled. One static handler list is
 * shared by all instances and is returned by both getHandlers and getHandlerList, as the Bukkit
 * event system expects.
 */
package lu.zentabex.logex.events;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.material.SpawnEgg;

public class PlayerSpawnEggEvent extends Event implements Cancellable
{
	private boolean cancelled = false;
	private static final HandlerList handlers = new HandlerList();
	private Player pl;
	private SpawnEgg egg;
	private Location l;
	
	public PlayerSpawnEggEvent(Player pl, SpawnEgg egg, Location l) {
		this.pl = pl;
		this.egg = egg;
		this.l = l;
	}
	
	public Player getPlayer()
	{
		return pl;
	}
	
	public SpawnEgg getSpawnEggUsed()
	{
		return egg;
	}
	
	public Location getLocation()
	{
		return l;
	}
	
	@Override
	public boolean isCancelled()
	{
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel)
	{
		cancelled = cancel;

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
