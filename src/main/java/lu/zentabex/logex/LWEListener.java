/*
 * Logs edits made through WorldEdit, taking the plugin from the server's plugin manager when the
 * listener is built and keeping it in the static worldEdit that every helper below uses. A
 * left-click with the super pickaxe records the targeted block, unless it is bedrock the player
 * may not break. A "//set" command with a selection in one world is expanded into one Modification
 * for every block of the selection, with each block type taken from the command's pattern.
 * Failures from bad arguments or an incomplete selection end the handler silently.
 */
package lu.zentabex.logex;

import com.sk89q.worldedit.DisallowedItemException;
import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.LocalPlayer;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.UnknownItemException;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.bukkit.BukkitPlayer;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.bukkit.selections.Selection;
import com.sk89q.worldedit.patterns.Pattern;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;

import lu.zentabex.logex.util.Converter;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public final class LWEListener implements Listener{
	static WorldEditPlugin worldEdit;
	LogEx lp;
	LWEListener(LogEx lp){
		this.lp = lp;
		// The static field is written here, so the static selection helpers work only after a
		// listener has been built.
		worldEdit = (WorldEditPlugin) lp.getServer().getPluginManager().getPlugin("WorldEdit");
	}
	
	@EventHandler(priority = EventPriority.HIGH)
	public void onSuperpickaxe(PlayerInteractEvent e){
		// All three conditions come from WorldEdit: a left-click on a block, a pickaxe that
		// WorldEdit accepts, and super pickaxe turned on in the player's session.
		if(e.getAction() == Action.LEFT_CLICK_BLOCK
				&& this.wrapPlayer(e.getPlayer()).isHoldingPickAxe()
				&& this.getLocalSession(e.getPlayer()).hasSuperPickAxe()){
			boolean canlog = true;
			@SuppressWarnings("deprecation")
			final Block clicked = e.getPlayer().getTargetBlock(null, 10);
			if(clicked.getType() == Material.BEDROCK & !this.wrapPlayer(e.getPlayer()).canDestroyBedrock()) canlog = false;
			if(canlog) new Modification(
					e.getPlayer().getName(),
					Modification.ModificationState.WorldEdit_SuperPickaxe,
					clicked.getType().getId(),
					TimePointer.now(),
					e.getClickedBlock().getLocation()
					).setData(clicked.getData()).submit(true);
		}
	}
	
	@EventHandler
	public void onWECommandListener(PlayerCommandPreprocessEvent e){
		try{
			// Only the first word counts, so "//set stone" passes, and a command already cancelled
			// by another listener is not logged.
			if(!this.isWECommand(e.getMessage().split(" ")[0]) || e.isCancelled())return;
			if(!checkSelection(e.getPlayer())) return;
			// Dropping the first slash leaves WorldEdit's own form, so "//set stone" gives
			// ["/set", "stone"], and cmd[1] is the pattern argument.
			final String[] cmd = e.getMessage().substring(1).split(" ");
			final Player p = e.getPlayer();
			final LocalPlayer lp = worldEdit.wrapPlayer(p);
			final LocalSession ls = worldEdit.getSession(p);
			final LocalWorld lw = ls.getSelectionWorld();
			final Region region = ls.getSelection(lw);
			ls.getRegionSelector(lw);
			if(cmd[0].equalsIgnoreCase("/set")){
				// WorldEdit refuses //set to a player without its permission, and then nothing changes.
				if(!lp.hasPermission("worldedit.region.set")) return;
				final Pattern pattern = worldEdit.getWorldEdit().getBlockPattern(lp, cmd[1]);
				Location locca;
				if(region instanceof CuboidRegion){
					Vector min = region.getMinimumPoint(), max = region.getMaximumPoint();
					int minX = min.getBlockX(), maxX = max.getBlockX(),
					   	minY = min.getBlockY(), maxY = max.getBlockY(),
					   	minZ = min.getBlockZ(), maxZ = max.getBlockZ();
					// The bounds are inclusive, so a selection two blocks wide, three high and
					// four deep gives 2 × 3 × 4 = 24 records.
					for(int x=minX; x<=maxX; x++){
						for(int y=minY; y<=maxY; y++){
							for(int z=minZ; z<=maxZ; z++){
								Vector pt = new Vector(x, y, z);
								locca = Converter.toLocation(pt.toBlockVector(), Bukkit.getWorld(lw.getName()));
								// The pattern gives the block for each point; a single-block pattern gives
								// its own block, whether the argument named it by id or by name.
								int block = pattern.next(pt).getType();
								new Modification(
										e.getPlayer().getName(),
										Modification.ModificationState.WorldEdit_Block,
										block,
										TimePointer.now(),
										locca
										).submit(true);
							}
						}
					}
				}else{
					// Other region shapes are walked through their own iterator, which gives only
					// the points inside the region.
					for(final Vector pt : region){
						locca = Converter.toLocation(pt.toBlockVector(), Bukkit.getWorld(lw.getName()));
						// The pattern gives the block for each point.
						int block = pattern.next(pt).getType();
						new Modification(
								e.getPlayer().getName(),
								Modification.ModificationState.WorldEdit_Block,
								block,
								TimePointer.now(),
								locca
								).submit(true); 
					}
				}
			}else if(cmd[0].equalsIgnoreCase("/undo") || cmd[0].equalsIgnoreCase("undo")){
				// undo is not logged
			}
		}catch(IllegalArgumentException e1){//do nothing
		}catch(UnknownItemException ue){
		}catch(DisallowedItemException de){
		}catch(IncompleteRegionException ie){
		}catch(ArrayIndexOutOfBoundsException ae){
		}catch(Throwable t){
			// Anything else is a failure to log the edit, not a refused command.
			t.printStackTrace();
		}
	}
	
	
	static boolean hasMadeSelection(Player p) throws IllegalArgumentException{
		// A selection counts as made only when it exists and both its maximum point and its native
		// minimum point are set.
		if(getSelection(p) != null && getSelection(p).getMaximumPoint()!= null && getSelection(p).getNativeMinimumPoint()!=null) return true;
		else return false;
	}
	static boolean checkSelection(Player p) throws IllegalArgumentException{
		if(hasMadeSelection(p)){
			// The two corners are compared by world reference, and a selection across two worlds
			// is treated as no selection.
			if(getSelection(p).getMaximumPoint().getWorld() == getSelection(p).getMinimumPoint().getWorld()) return true;
			else return false;
		}else return false;
	}
	static Selection getSelection(Player player) throws IllegalArgumentException{
		return worldEdit.getSelection(player);
	}
	
	LocalSession getLocalSession(Player p){
		return (worldEdit.getSession(p));
	}
	
	public BukkitPlayer wrapPlayer(Player p){
		return new BukkitPlayer(worldEdit, worldEdit.getWorldEdit().getServer(), p);
	}
	
	boolean isWECommand(String cmd){
		// The list holds only "//set", compared without regard to case.
		for(final String s : new String[]{"//set"}){
			if(s.equalsIgnoreCase(cmd)) return true;
		}
		return false;
	}
}
