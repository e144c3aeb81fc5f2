// Stand-in for WorldEdit (stubs/, see README): the plugin, with a session per player and the commands //pos1 X Y Z,
// //pos2 X Y Z, //set ID (with worldedit.region.set) and // (super pickaxe on and off); a left click with a pickaxe while the super
// pickaxe is on breaks the block, after the other listeners (bedrock only with worldedit.override.bedrock).
package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.LocalWorld;
import com.sk89q.worldedit.Vector;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.WorldEditException;
import com.sk89q.worldedit.bukkit.selections.Selection;
import com.sk89q.worldedit.regions.Region;

public class WorldEditPlugin extends JavaPlugin implements Listener {
	private final WorldEdit worldEdit = new WorldEdit();
	private final Map<String, LocalSession> sessions = new HashMap<String, LocalSession>();

	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
	}

	public WorldEdit getWorldEdit() {
		return worldEdit;
	}

	public LocalSession getSession(Player player) {
		LocalSession s = sessions.get(player.getName().toLowerCase());
		if (s == null) sessions.put(player.getName().toLowerCase(), s = new LocalSession());
		return s;
	}

	public BukkitPlayer wrapPlayer(Player player) {
		return new BukkitPlayer(this, worldEdit.getServer(), player);
	}

	/** The player's selection, or null while it is incomplete. */
	public Selection getSelection(Player player) {
		LocalSession s = getSession(player);
		try {
			Region r = s.getSelection(s.getSelectionWorld());
			return new Selection(s.getSelectionWorld().getWorld(), r);
		} catch (WorldEditException e) {
			return null;
		}
	}

	/** Runs a command typed with a double slash, given without its slashes. */
	public void handleCommand(Player p, String[] args) {
		LocalSession s = getSession(p);
		try {
			if (args[0].equals("pos1") || args[0].equals("pos2")) {
				Vector v = new Vector(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]));
				s.getRegionSelector(null).selectPosition(args[0].equals("pos1") ? 1 : 2, new LocalWorld(p.getWorld()), v);
				p.sendMessage((args[0].equals("pos1") ? "First" : "Second") + " position set to (" + args[1] + ", " + args[2] + ", " + args[3] + ").");
			} else if (args[0].equals("set") && !wrapPlayer(p).hasPermission("worldedit.region.set")) {
				p.sendMessage("You have no permission for //set.");
			} else if (args[0].equals("set")) {
				EditSession edit = new EditSession(s.getSelectionWorld());
				edit.setBlocks(s.getSelection(s.getSelectionWorld()), worldEdit.getBlockPattern(wrapPlayer(p), args[1]));
				s.remember(edit);
				p.sendMessage("Operation completed (" + edit.getBlockChangeCount() + " blocks affected).");
			} else if (args[0].isEmpty()) {
				s.setSuperPickAxe(!s.hasSuperPickAxe());
				p.sendMessage("Super pick axe " + (s.hasSuperPickAxe() ? "enabled." : "disabled."));
			} else {
				p.sendMessage("Unknown command.");
			}
		} catch (WorldEditException e) {
			p.sendMessage(e.getMessage());
		}
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onInteract(PlayerInteractEvent e) {
		if (e.getAction() != Action.LEFT_CLICK_BLOCK || !getSession(e.getPlayer()).hasSuperPickAxe()) return;
		BukkitPlayer p = wrapPlayer(e.getPlayer());
		Block b = e.getClickedBlock();
		if (!p.isHoldingPickAxe() || (b.getType() == Material.BEDROCK && !p.canDestroyBedrock())) return;
		b.setTypeIdAndData(0, (byte) 0, true);
	}
}
