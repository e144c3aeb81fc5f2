/*
 * Tallies logged block modifications per world, per player (breaks, builds and WorldEdit changes),
 * per material and per direction from the origin, then reports the top entry of each tally to a
 * command sender. The constructor calls init, which creates fresh counters and replays every
 * record from lp.logdata, sending each to countBreak, countBuild or countWorldEdit by its state.
 * Those count methods can also be called later to keep the tallies current. showStatistics only
 * reads the counters, so it needs init to have run first, because the fields start null.
 */
package lu.zentabex.logex;

import lu.zentabex.logex.languages.LanguageLoader;
import lu.zentabex.logex.util.CountMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class StatisticsProvider
{
	LogEx lp;
	
	private CountMap<String> worldC = null;
	private CountMap<String> playerDC = null;
	private CountMap<String> playerBC = null;
	private CountMap<String> playerWC = null;
	/**
	 * Keys 0 to 3 are assigned by countLocation, one per area around the origin.
	 */
	private CountMap<Integer> dirC = null;
	private CountMap<Material> matBC = null;
	private CountMap<Material> matDC = null;
	
	StatisticsProvider(LogEx lp) {
		this.lp = lp;
		init();
	}
	
	void init()
	{
		long start = System.currentTimeMillis();
		try
		{
			// Fresh counters on every call, so calling init again rebuilds the tallies instead of
			// adding to them.
			worldC = new CountMap<String>();
			playerDC = new CountMap<String>();
			playerBC = new CountMap<String>();
			playerWC = new CountMap<String>();
			dirC = new CountMap<Integer>();
			matBC = new CountMap<Material>();
			matDC = new CountMap<Material>();
			for(Modification m : lp.logdata.getModificationArray())
			{
				if(m.getPlaced() == Modification.ModificationState.Breaked)
				{
					countBreak(m.getWho(),Material.getMaterial(m.getBlockID()),m.getLocation());
				}
				else if(m.getPlaced() == Modification.ModificationState.Placed)
				{
					countBuild(m.getWho(),Material.getMaterial(m.getBlockID()),m.getLocation());
				}
				else if(m.getPlaced() == Modification.ModificationState.WorldEdit_Block)
				{
					countWorldEdit(m.getWho(),Material.getMaterial(m.getBlockID()),m.getLocation());
				}
				else
				{
					// Records in any other state add only to the world and direction tallies, not
					// to any player or material counter.
					worldC.count(m.getLocation().getWorld().getName(), 1.0);
					countLocation(m.getLocation());
				}
			}
		}
		catch (Throwable t)
		{
			t.printStackTrace();
		}
		long end = System.currentTimeMillis()-start;
		LogEx.info("Statistics initiated in "+end+"ms!");
	}
	
	void showStatistics(CommandSender cs, LDatabase out)
	{
		lp.l.notify(ChatColor.LIGHT_PURPLE+LanguageLoader.LString.statistics.toString()+":", cs, out);
		// Each line is sent only when its counter has a highest entry, so empty tallies print
		// nothing.
		if(worldC.getHighestCount() != null)
		{
			lp.l.notify(ChatColor.AQUA+lp.arguMatch(LanguageLoader.LString.most_modified_world.toString(), ChatColor.YELLOW+worldC.getHighestCount().getKey()), cs, out);
		}
		if(playerDC.getHighestCount() != null)
		{
			lp.l.notify(ChatColor.BLUE+lp.arguMatch(LanguageLoader.LString.highest_destructor.toString(), ChatColor.YELLOW+playerDC.getHighestCount().getKey()+ChatColor.BLUE, ChatColor.YELLOW+""+playerDC.getHighestCount().getValue()+ChatColor.BLUE), cs, out);
		}
		if(playerBC.getHighestCount() != null)
		{
			lp.l.notify(ChatColor.DARK_AQUA+lp.arguMatch(LanguageLoader.LString.highest_builder.toString(), ChatColor.YELLOW+playerBC.getHighestCount().getKey()+ChatColor.DARK_AQUA, ChatColor.YELLOW+""+playerBC.getHighestCount().getValue()+ChatColor.DARK_AQUA), cs, out);
		}
		if(playerWC.getHighestCount() != null)
		{
			lp.l.notify(ChatColor.DARK_BLUE+lp.arguMatch(LanguageLoader.LString.statistics_we.toString(),ChatColor.YELLOW+playerWC.getHighestCount().getKey()+ChatColor.DARK_BLUE, ChatColor.YELLOW+""+playerWC.getHighestCount().getValue()+ChatColor.DARK_BLUE), cs, out);
		}
		if(matBC.getHighestCount() != null)
		{
			lp.l.notify(ChatColor.DARK_GRAY+lp.arguMatch(LanguageLoader.LString.material_count_placed.toString(), ChatColor.YELLOW+matBC.getHighestCount().getKey().name()+ChatColor.DARK_GRAY, ChatColor.YELLOW+""+matBC.getHighestCount().getValue()+ChatColor.DARK_GRAY), cs, out);
		}
		if(matDC.getHighestCount() != null)
		{
			lp.l.notify(ChatColor.DARK_GREEN+lp.arguMatch(LanguageLoader.LString.material_count_breaked.toString(), ChatColor.YELLOW+matDC.getHighestCount().getKey().name()+ChatColor.DARK_GREEN, ChatColor.YELLOW+""+matDC.getHighestCount().getValue()+ChatColor.DARK_GREEN), cs, out);
		}
	}
	
	void countWorld(World world)
	{
		worldC.count(world.getName(), 1.0);
	}
	
	void countBreak(String player, Material mat, Location loc)
	{
		playerDC.count(player, 1.0);
		matDC.count(mat, 1.0);
		countLocation(loc);
		worldC.count(loc.getWorld().getName(), 1.0);
	}
	
	void countBuild(String player, Material mat, Location loc)
	{
		playerBC.count(player, 1.0);
		matBC.count(mat, 1.0);
		countLocation(loc);
		worldC.count(loc.getWorld().getName(), 1.0);
	}
	
	void countWorldEdit(String player, Material mat, Location loc)
	{
		playerWC.count(player, 1.0);
		countLocation(loc);
		worldC.count(loc.getWorld().getName(), 1.0);
	}
	
	void countLocation(Location loc)
	{
		// The casts truncate toward zero, so x = -0.7 becomes 0.
		int x = (int) loc.getX();
		int z = (int) loc.getZ();
		// Picks the axis that is larger in absolute value on its side: x=3, z=10 gives 0; x=10,
		// z=3 gives 1; x=-5, z=-10 gives 2; x=-10, z=-5 gives 3. Ties such as x=z=5, and the
		// origin, match no branch and are not counted.
		if(z > 0 && z > x)
		{
			dirC.count(0, 1.0);
		}
		else if(x > 0 && x > z)
		{
			dirC.count(1, 1.0);
		}
		else if(z < 0 && z < x)
		{
			dirC.count(2, 1.0);
		}
		else if(x < 0 && x < z)
		{
			dirC.count(3, 1.0);
		}
	}
}
