// Stand-in for the server console (stubs/, see README and ../shared/standin.md): reads one line at a
// time, runs it as the console or as a player, and fires the events a real server would fire for it.
package org.bukkit.craftbukkit.v1_6_R2;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Hanging;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.hanging.HangingBreakByEntityEvent;
import org.bukkit.event.hanging.HangingPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerBucketEmptyEvent;
import org.bukkit.event.player.PlayerBucketFillEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.inventory.ItemStack;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

public class ServerConsole {
	private final CraftServer server;
	private final Set<Thread> before;

	/** Made before the plugins are enabled, so the threads they start can be told from the others. */
	public ServerConsole(CraftServer server) {
		this.server = server;
		before = Thread.getAllStackTraces().keySet();
	}

	/**
	 * Waits, as a person at the console waits for an answer, until the plugins' own threads (of a
	 * class in a plugin's package) have all been asleep or waiting for 300 ms; returns at once when
	 * there are none.
	 */
	public void awaitPluginThreads() throws InterruptedException {
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 300) {
			boolean any = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (before.contains(t) || !server.isPluginClass(t.getClass())) continue;
				any = true;
				if (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED) quietSince = System.currentTimeMillis();
			}
			if (!any) return;
			Thread.sleep(5);
		}
	}

	/** Handles one line; false once the line was "stop". */
	public boolean line(String line) throws Exception {
		server.getScheduler().awaitAsyncTasks();
		awaitPluginThreads();
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) return true;
		String[] w = line.split(" +");
		try {
			if (w[0].equals("stop")) return false;
			if (server.dispatchCommand(server.getConsoleSender(), line)) return true;
			if (w[0].equals("op") || w[0].equals("deop")) {
				server.setOp(w[1], w[0].equals("op"));
			} else if (w[0].equals("perm")) {
				server.grant(w[1], w[2]);
			} else if (w[0].equals("join")) {
				join(w[1], w.length > 2 ? w[2] : "127.0.0.1");
			} else if (w[0].equals("quit")) {
				// The player leaves without a PlayerQuitEvent, which a real server fires when a
				// player goes.
				server.removePlayer(online(w[1]));
			} else if (w[0].equals("block")) {
				Block b = world(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4]));
				System.out.println(b.getType() + ":" + b.getData());
			} else if (w[0].equals("tick")) {
				server.getScheduler().advance(Long.parseLong(w[1]));
				for (World x : server.getWorlds()) x.addTime(Long.parseLong(w[1]));
			} else if (w[0].equals("as")) {
				act(online(w[1]), line.substring(line.indexOf(w[1]) + w[1].length()).trim(), Arrays.copyOfRange(w, 2, w.length));
			} else {
				throw new IllegalArgumentException("unknown line");
			}
		} catch (RuntimeException e) {
			System.out.println("? cannot read \"" + line + "\": " + e);
		}
		return true;
	}

	private void join(String name, String ip) throws Exception {
		if (server.getPlayer(name) != null) throw new IllegalArgumentException(name + " is online already");
		Player p = server.addPlayer(name);
		// The login result is never read, so a refused PlayerLoginEvent still leads to
		// PlayerJoinEvent, where a real server disconnects the player first; no
		// AsyncPlayerPreLoginEvent is fired either.
		server.getPluginManager().callEvent(new PlayerLoginEvent(p, InetAddress.getByName(ip)));
		server.getPluginManager().callEvent(new PlayerJoinEvent(p));
	}

	private void act(Player p, String rest, String[] a) {
		World world = p.getWorld();
		String what = a[0];
		if (what.startsWith("/")) {
			PlayerCommandPreprocessEvent e = fire(new PlayerCommandPreprocessEvent(p, rest));
			if (e.isCancelled()) return;
			String cmd = e.getMessage().substring(1);
			WorldEditPlugin we = (WorldEditPlugin) server.getPluginManager().getPlugin("WorldEdit");
			if (server.dispatchCommand(p, cmd)) return;
			if (cmd.startsWith("/") && we != null) we.handleCommand(p, cmd.substring(1).split(" +"));
			else p.sendMessage("Unknown command. Type \"help\" for help.");
		} else if (what.equals("chat")) {
			String text = rest.substring(4).trim();
			// The text is printed as typed, not as the event's message and format the way a real
			// server prints it, and the event runs on the console thread, where a real server
			// fires it for player chat on a separate thread.
			if (!fire(new AsyncPlayerChatEvent(p, text)).isCancelled()) System.out.println("<" + p.getName() + "> " + text);
		} else if (what.equals("place")) {
			Block b = block(world, a, 1);
			BlockState replaced = b.getState();
			ItemStack s = item(a[4], 1);
			b.setTypeIdAndData(s.getType().getId(), s.getData().getData(), true);
			if (fire(new BlockPlaceEvent(b, replaced, p)).isCancelled()) replaced.update();
		} else if (what.equals("break")) {
			Block b = block(world, a, 1);
			if (!fire(new BlockBreakEvent(b, p)).isCancelled()) b.setTypeIdAndData(0, (byte) 0, true);
		} else if (what.equals("bucket")) {
			Block b = block(world, a, 2);
			BlockFace f = BlockFace.valueOf(a[5].toUpperCase());
			boolean water = a[6].equalsIgnoreCase("water");
			Material bucket = water ? Material.WATER_BUCKET : Material.LAVA_BUCKET;
			boolean empty = a[1].equals("empty");
			if (!empty && !a[1].equals("fill")) throw new IllegalArgumentException("empty or fill");
			Event e = fire(empty ? new PlayerBucketEmptyEvent(p, b, f, bucket) : new PlayerBucketFillEvent(p, b, f, bucket));
			if (!((Cancellable) e).isCancelled()) b.getRelative(f).setTypeIdAndData(empty ? (water ? Material.WATER : Material.LAVA).getId() : 0, (byte) 0, true);
		} else if (what.equals("hold")) {
			p.setItemInHand(item(a[1], 1));
		} else if (what.equals("give") || what.equals("echest")) {
			(what.equals("give") ? p.getInventory() : p.getEnderChest()).addItem(item(a[1], a.length > 2 ? i(a[2]) : 1));
		} else if (what.equals("pickup")) {
			ItemStack s = item(a[1], a.length > 2 ? i(a[2]) : 1);
			if (!fire(new PlayerPickupItemEvent(p, new Item(p.getLocation(), s))).isCancelled()) p.getInventory().addItem(s);
		} else if (what.equals("rightclick") || what.equals("leftclick")) {
			Block b = block(world, a, 1);
			p.setTargetBlock(b);
			BlockFace f = a.length > 4 ? BlockFace.valueOf(a[4].toUpperCase()) : BlockFace.UP;
			fire(new PlayerInteractEvent(p, what.equals("rightclick") ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK, p.getItemInHand(), b, f));
		} else if (what.equals("hang")) {
			Block b = block(world, a, 2);
			BlockFace f = BlockFace.valueOf(a[5].toUpperCase());
			Location at = b.getRelative(f).getLocation();
			if (!a[1].equalsIgnoreCase("PAINTING") && !a[1].equalsIgnoreCase("ITEM_FRAME")) throw new IllegalArgumentException("ITEM_FRAME or PAINTING");
			Hanging h = a[1].equalsIgnoreCase("PAINTING") ? new Painting(at, f.getOppositeFace()) : new ItemFrame(at, f.getOppositeFace());
			world.getEntities().add(h);
			if (fire(new HangingPlaceEvent(h, p, b, f)).isCancelled()) h.remove();
		} else if (what.equals("unhang")) {
			Hanging h = hanging(world, a);
			if (!fire(new HangingBreakByEntityEvent(h, p)).isCancelled()) h.remove();
		} else if (what.equals("clickentity")) {
			fire(new PlayerInteractEntityEvent(p, hanging(world, a)));
		} else if (what.equals("bonemeal")) {
			Block b = block(world, a, 1);
			if (b.getType() != Material.SAPLING) throw new IllegalArgumentException("no sapling there");
			List<BlockState> grown = new ArrayList<BlockState>();
			// Grows a column of three logs under one leaves block, not the shaped tree a real
			// server would grow.
			for (int y = 0; y < 4; y++) {
				grown.add(new BlockState(b.getRelative(BlockFace.UP, y), (y < 3 ? Material.LOG : Material.LEAVES).getId(), (byte) 0));
			}
			if (!fire(new StructureGrowEvent(b.getLocation(), true, p, grown)).isCancelled()) {
				for (BlockState s : grown) s.update();
			}
		} else if (what.equals("kill")) {
			Location l = p.getLocation();
			LivingEntity mob = new LivingEntity(EntityType.valueOf(a[1].toUpperCase()), new Location(world, l.getX() + 1, l.getY(), l.getZ()));
			if (!fire(new EntityDamageByEntityEvent(p, mob, 1000)).isCancelled()) mob.damage(1000, p);
		} else if (what.equals("die")) {
			p.damage(1000, a.length > 1 ? online(a[1]) : null);
			// The death message a real server would broadcast after this event is not printed.
			fire(new PlayerDeathEvent(p));
			p.respawn();
		} else if (what.equals("gamemode")) {
			GameMode m = GameMode.valueOf(a[1].toUpperCase());
			if (!fire(new PlayerGameModeChangeEvent(p, m)).isCancelled()) p.setGameMode(m);
		} else if (what.equals("goto")) {
			World to = world(a[1]);
			p.teleport(new Location(to, 0, 64, 0));
			if (to != world) fire(new PlayerChangedWorldEvent(p, world));
		} else if (what.equals("tp")) {
			p.teleport(new Location(world, d(a[1]), d(a[2]), d(a[3])));
		} else if (what.equals("invclick")) {
			fire(new InventoryClickEvent(p, p.getOpenInventory(), i(a[1])));
		} else if (what.equals("invclose")) {
			fire(new InventoryCloseEvent(p, p.getOpenInventory()));
			p.closeInventory();
		} else {
			throw new IllegalArgumentException("unknown action");
		}
	}

	/** Fires the event; a cancelled one is told on the console. */
	private <T extends Event> T fire(T e) {
		server.getPluginManager().callEvent(e);
		if (e instanceof Cancellable && ((Cancellable) e).isCancelled()) System.out.println("(cancelled)");
		return e;
	}

	private Player online(String name) {
		Player p = server.getPlayer(name);
		if (p == null) throw new IllegalArgumentException(name + " is not online");
		return p;
	}

	private World world(String name) {
		World w = server.getWorld(name);
		if (w == null) throw new IllegalArgumentException("no world " + name);
		return w;
	}

	private static Block block(World w, String[] a, int from) {
		return w.getBlockAt(i(a[from]), i(a[from + 1]), i(a[from + 2]));
	}

	private static Hanging hanging(World w, String[] a) {
		for (Entity e : w.getEntities()) {
			Location l = e.getLocation();
			if (e instanceof Hanging && l.getBlockX() == i(a[1]) && l.getBlockY() == i(a[2]) && l.getBlockZ() == i(a[3])) return (Hanging) e;
		}
		throw new IllegalArgumentException("nothing hangs there");
	}

	/** MATERIAL or MATERIAL:DATA, by name or id. */
	private static ItemStack item(String s, int amount) {
		String[] p = s.split(":");
		Material m = p[0].matches("\\d+") ? Material.getMaterial(i(p[0])) : Material.valueOf(p[0].toUpperCase());
		if (m == null) throw new IllegalArgumentException("no material " + p[0]);
		return new ItemStack(m, amount, p.length > 1 ? Short.parseShort(p[1]) : 0);
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}
}
