// Stand-in for CraftBukkit's server (stubs/, see README): it holds the worlds "world" and "world_nether",
// the players online, ops, permissions and what players had when they quit; it loads the stand-in
// plugins named by its start arguments ("worldedit", "vault"), then the plugin named by plugin.yml on
// the classpath, and main reads console lines (see ServerConsole) until "stop" or the end of input.
package org.bukkit.craftbukkit.v1_6_R2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.v1_6_R2.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import net.milkbowl.vault.Vault;

public class CraftServer implements Server {
	private final PluginManager pluginManager = new PluginManager();
	private final ServicesManager servicesManager = new ServicesManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ConsoleCommandSender console = new ConsoleCommandSender();
	private final Map<String, World> worlds = new LinkedHashMap<String, World>();
	private final Map<String, Player> online = new LinkedHashMap<String, Player>();
	private final Map<String, Player> quitPlayers = new HashMap<String, Player>();
	private final Set<String> ops = new HashSet<String>();
	private final Map<String, Set<String>> permissions = new HashMap<String, Set<String>>();
	private final Map<String, Plugin> commands = new HashMap<String, Plugin>();
	private final List<Plugin> enabled = new ArrayList<Plugin>();
	private final MinecraftServer minecraftServer = new MinecraftServer(this);

	public CraftServer() {
		for (String w : new String[] { "world", "world_nether" }) worlds.put(w, new World(w));
	}

	/** Enables the stand-ins named in args, then the plugin of plugin.yml. */
	public void start(String... args) throws Exception {
		Bukkit.setServer(this);
		new File("plugins").mkdirs();
		List<String> a = Arrays.asList(String.join(" ", args).split(" +"));
		if (a.contains("worldedit")) enable(new WorldEditPlugin(), new PluginDescriptionFile("WorldEdit", "5.5.7", WorldEditPlugin.class.getName()));
		if (a.contains("vault")) enable(new Vault(), new PluginDescriptionFile("Vault", "1.2.27", Vault.class.getName()));
		InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml");
		PluginDescriptionFile d = new PluginDescriptionFile(in);
		in.close();
		enable((JavaPlugin) Class.forName(d.getMain()).newInstance(), d);
	}

	private void enable(JavaPlugin p, PluginDescriptionFile d) {
		p.initialize(this, d, new File("plugins", d.getName()));
		pluginManager.addPlugin(p);
		for (String c : d.getCommands()) commands.put(c.toLowerCase(), p);
		p.onEnable();
		enabled.add(p);
	}

	/** Disables the plugins, the last enabled first. */
	public void stop() throws InterruptedException {
		scheduler.awaitAsyncTasks();
		List<Plugin> l = new ArrayList<Plugin>(enabled);
		Collections.reverse(l);
		for (Plugin p : l) {
			p.onDisable();
			pluginManager.unregisterEvents(p);
		}
		enabled.clear();
	}

	/** Runs a command line ("label args...") for the sender; false when no plugin declares the label. */
	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] parts = line.trim().split(" +");
		Plugin p = commands.get(parts[0].toLowerCase());
		if (p == null) return false;
		p.onCommand(sender, new Command(parts[0].toLowerCase()), parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		return true;
	}

	/** Whether the class lies in the package of an enabled plugin's main class. */
	public boolean isPluginClass(Class<?> c) {
		for (Plugin p : enabled) {
			if (c.getName().startsWith(p.getClass().getPackage().getName() + ".")) return true;
		}
		return false;
	}

		public MinecraftServer getServer() {
		return minecraftServer;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	@Override
	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Player getPlayer(String name) {
		return online.get(name.toLowerCase());
	}

	@Override
	public Player[] getOnlinePlayers() {
		return online.values().toArray(new Player[0]);
	}

	@Override
	public OfflinePlayer getOfflinePlayer(String name) {
		return new OfflinePlayer(name);
	}

	@Override
	public World getWorld(String name) {
		return worlds.get(name.toLowerCase());
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds.values());
	}

	@Override
	public String getBukkitVersion() {
		return "1.6.2-R0.1-SNAPSHOT";
	}

	public boolean isOp(String name) {
		return ops.contains(name.toLowerCase());
	}

	public void setOp(String name, boolean op) {
		if (op) ops.add(name.toLowerCase());
		else ops.remove(name.toLowerCase());
	}

	public void grant(String name, String node) {
		Set<String> s = permissions.get(name.toLowerCase());
		if (s == null) permissions.put(name.toLowerCase(), s = new HashSet<String>());
		s.add(node);
	}

	public boolean hasPermission(String name, String node) {
		Set<String> s = permissions.get(name.toLowerCase());
		return isOp(name) || (s != null && s.contains(node));
	}

	/** A player who joins stands at 0 64 0 in "world" with what he had when he last quit. */
	public Player addPlayer(String name) {
		Player p = new Player(name, new Location(getWorld("world"), 0, 64, 0));
		Player old = quitPlayers.remove(name.toLowerCase());
		if (old != null) p.setSavedState(p.getLocation(), old.getInventory(), old.getEnderChest());
		online.put(name.toLowerCase(), p);
		return p;
	}

	/** The player leaves; his place, inventory and ender chest are kept for loadPlayerData. */
	public void removePlayer(Player p) {
		online.remove(p.getName().toLowerCase());
		quitPlayers.put(p.getName().toLowerCase(), p);
	}

	public void loadPlayerData(Player p) {
		Player old = quitPlayers.get(p.getName().toLowerCase());
		if (old != null) p.setSavedState(old.getLocation(), old.getInventory(), old.getEnderChest());
	}

	public static void main(String[] args) throws Exception {
		CraftServer server = new CraftServer();
		ServerConsole console = new ServerConsole(server);
		server.start(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && console.line(line)) {
		}
		console.awaitPluginThreads();
		server.stop();
	}
}
