/*
 * Sets up and runs a Bukkit plugin that logs player and block activity and answers queries about
 * it. onEnable works in a fixed order: it creates the folders and loads the Dictionary, then
 * builds default settings and the language. Next it opens the two LDatabase stores, moves older
 * data files into them, reads the feature switches and starts the LThread that receives every
 * command. The feature flags, readOnlyMode, toolConfig and the static instance i are the state
 * shared with the other classes. Helper methods format messages, compare timestamps and page the
 * help text, and onDisable stops the thread before closing the stores and saving.
 */
package lu.zentabex.logex;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import lu.zentabex.logex.eventtypes.LChat;
import lu.zentabex.logex.languages.LanguageLoader;
import lu.zentabex.logex.util.CommandBundle;
import lu.zentabex.logex.util.TresMap;

import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.EntityPlayer;
import net.minecraft.server.ItemInWorldManager;
import net.minecraft.server.MinecraftServer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.CraftServer;
import org.bukkit.craftbukkit.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("deprecation")
public class LogPlugin extends JavaPlugin {
	
	/**
	 * Fixed paths relative to the server's working directory. The db4 and db entries are the older
	 * files that initFileConverters moves into the ldb stores and then deletes.
	 */
	enum LFile{
		logdata_db4("./LogEx Database/logdata.db4"), playerdata_db("./LogEx Database/playerdata.db"), logdata_ldb("./LogEx Database/logdata.ldb"), playerdata_ldb("./LogEx Database/playerdata.ldb"), logex_database_folder("./LogEx Database/");
		
		private File f;
		private String p;
		
		/**
		 * The File is built once per constant, and p caches its getPath() so callers get the same
		 * string each time.
		 */
		LFile(String f){
			this.f = new File(f);
			p = this.f.getPath();
		}
		
		public File getFile() {
			return f;
		}
		
		public String getPath() {
			return p;
		}
	}
	
	/**
	 * These defaults hold only until onEnable reads the matching "features" and "general" keys
	 * from the config.
	 */
	boolean enableBlockLogging = true;
	boolean enableBucketLogging = true;
	boolean enablePickupItemLogging = true;
	boolean enableWorldEditLogging = true;
	boolean enableIPLogging = true;
	boolean enableChatLogging = true;
	boolean enableSpawnEggLogging = true;
	boolean enableCommandLogging = true;
	boolean enablePlayerDeathLogging = true;
	boolean enableGameModeLogging = true;
	boolean enableWorldSwitchLogging = true;
	boolean enableMultithreading = true;
	boolean enableAutoUpdateCheck = true;
	boolean enableStatistics = true;
	
	boolean autoCleanerEnabled = false;
	/**
	 * 168 hours is seven days of entries kept by the auto cleaner.
	 */
	int autoCleanerHoursToKeep = 168;
	/**
	 * Measured in server ticks; onEnable replaces it with the configured interval in hours times
	 * 72000.
	 */
	long autoCleanerTicks = 1;
	
	public boolean useAlwaysBuildInLanguage = false;
	
	/**
	 * Stays null until onEnable gets past the folder and dictionary steps; onDisable uses null to
	 * mean there is nothing to shut down.
	 */
	public LThread l;
	/**
	 * The update check compares this with the remote "vcode" property, and only a strictly greater
	 * remote value counts as a new version.
	 */
	public final int vcode = 11;
	int nvcode = -1;
	String actualversion = "";
	/**
	 * Written from the asynchronous update check and read through isUpToDate.
	 */
	boolean updav = false;
	TresMap<Integer, String, ChatColor> mineables;
	
	/**
	 * Filled from "filters.commandLogging.commands", with "login" always appended after the
	 * configured names.
	 */
	ArrayList<String> commandlogfilter;
	
	Set<CommandSender> readOnlyMode;
	
	private HashMap<String, Boolean> toolConfig;
	
	/**
	 * Shared by getDate and getTime, which replace it with a fresh Calendar on every call.
	 */
	static Calendar nc;
	
	/**
	 * Set near the start of onEnable so other classes can reach the running plugin statically.
	 */
	static LogPlugin i;
	Permission permission = null;
	Dictionary dictionary;
	/**
	 * Holds only default values, which onEnable installs under the real config.
	 */
	YamlConfiguration d;
	LDatabase logdata;
	LDatabase playerdata;
	MethodProvider methodProvider;
	WorldEditPlugin worldEdit;
	/**
	 * Keyed by year, zero-based month and day, so at most one update check starts per calendar day
	 * while the plugin stays loaded.
	 */
	String lastDateUpdateChecked = "";
	/**
	 * Tool materials in stick, bone, feather order, read from the "items" ids in onEnable.
	 */
	Material[] utils = new Material[3];
	
	/**
	 * Tells the sender who changed the language its new name as %1 and shortcut as %2, through
	 * arguMatch.
	 */
	protected LanguageLoader.LanguageLoaderListener lll = new LanguageLoader.LanguageLoaderListener() {
		
		@Override
		public void onLanguageLoaded(CommandSender sender, LanguageLoader l) {
			sender.sendMessage(arguMatch(LanguageLoader.LString.language_changed_to.toString(), l.getName(), l.getShortcut()));
		}
	};
	
	/**
	 * The thread is killed before the databases close and before the dictionary and config are
	 * saved.
	 */
	public void onDisable() {
		// An enable that stopped early, at the folders or the dictionary, set nothing to shut down.
		if(l == null) return;
		LLogger.info(arguMatch(LanguageLoader.LString.logex_will_be_shutdown.toString(), this.getDescription().getVersion()));
		l.kill();
		l=null;
		if(autoCleanerEnabled) {
			// This cancels every scheduled task of this plugin, including a pending update check,
			// but it runs only when the auto cleaner was enabled.
			Bukkit.getScheduler().cancelTasks(this);
		}
		try {
			logdata.closeAll();
			playerdata.closeAll();
			dictionary.save();
			saveConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
		LLogger.info(arguMatch(LanguageLoader.LString.logex_shutdown.toString(), this.getDescription().getVersion()));
	}
	
	
	public void onEnable(){
		if(isWorldEditEnabled()){
			worldEdit = (WorldEditPlugin)getServer().getPluginManager().getPlugin("WorldEdit");
		}
		mineables = new TresMap<Integer, String, ChatColor>();
		// Set before any loading so code reached during startup can already use the static
		// instance.
		i=this;
		try {
			// A failure in either folder step returns before l is created, so onDisable later does
			// nothing.
			if(!LFile.logex_database_folder.getFile().exists()) {
				LFile.logex_database_folder.getFile().mkdir();
			}
			if(!getDataFolder().exists()) {
				getDataFolder().mkdir();
			}
		} catch (Exception e) {
			System.out.println("LogEx data folder couldn't be created:");
			e.printStackTrace();
			System.out.println("LogEx needs this folder, please check the folder permissions and set them to 770 if they are set to something else." );
			System.out.println("As long as this problem isn't fixed, LogEx won't load!" );
			return;
		}
		// The dictionary must be loaded before initFileConverters, which turns player and world
		// names into IDs through it.
		try {
			dictionary = new Dictionary(this);
			dictionary.load();
		} catch (Exception e) {
			System.out.println("LogEx couldn't access the dictionary file:");
			e.printStackTrace();
			System.out.println("LogEx won't load until the problem is fixed!" );
			return;
		}
		
		commandlogfilter = new ArrayList<String>();
		// These defaults go under the live config, and copyDefaults(true) adds any missing keys so
		// saveConfig in onDisable writes them out. The numbers are stored as strings and parsed
		// later with Integer.parseInt.
		d = new YamlConfiguration();
		d.set("items.stick", String.valueOf(Material.STICK.getId()));
		d.set("items.bone", String.valueOf(Material.BONE.getId()));
		d.set("items.feather", String.valueOf(Material.FEATHER.getId()));
		d.set("items.arrow", String.valueOf(Material.ARROW.getId()));
		d.set("features.blockLogging", true);
		d.set("features.bucketLogging", true);
		d.set("features.pickupItemLogging", true);
		d.set("features.worldEditLogging", true);
		d.set("features.ipLogging", true);
		d.set("features.chatLogging", true);
		d.set("features.spawnEggLogging", true);
		d.set("features.commandLogging", true);
		d.set("features.deathLogging", true);
		d.set("features.gameModeLogging", true);
		d.set("features.worldSwitchLogging", true);
		d.set("filters.commandLogging.commands", commandlogfilter);
		d.set("general.language", "en");
		d.set("general.useAlwaysBuildInLanguage", false);
		d.set("autocleaner.enabled", false);
		d.set("autocleaner.hoursToKeep", "168");
		d.set("autocleaner.interval", "1");
		d.set("general.enableMultithreading", true);
		d.set("general.autoUpdateCheck", true);
		d.set("general.enableStatistics", true);
		d.set("notifications.autoCleaner", true);
		this.getConfig().setDefaults(d);
		this.getConfig().options().copyDefaults(true);
		try {
			// The bundled lang.properties is copied only when no file exists, so edits to an
			// existing file are kept. Properties.store rewrites it with a header comment and its
			// own escaping.
			if(!new File(getDataFolder(), "lang.properties").exists()){
				new File(getDataFolder(), "lang.properties").createNewFile();
				Properties buf = new Properties();
				InputStream bin = this.getResource("lang.properties");
				buf.load(bin);
				FileOutputStream out = new FileOutputStream(new File(getDataFolder(), "lang.properties"));
				buf.store(out, "English language file for LogEx");
				out.close();
				bin.close();
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			useAlwaysBuildInLanguage = this.getConfig().getBoolean("general.useAlwaysBuildInLanguage");
			String lang = this.getConfig().getString("general.language");
			new LanguageLoader(this, lang);
			// The listener is attached to LanguageLoader.latestInstance after construction so
			// later language changes report back to the sender.
			LanguageLoader.latestInstance.setListener(lll);
		} catch (Exception e1) {
			LLogger.info("Error loading language file");
			e1.printStackTrace();
		}
		LLogger.info(arguMatch(LanguageLoader.LString.logex_will_be_loaded.toString(), this.getDescription().getVersion()));
		getServer().getPluginManager().registerEvents(new LListeners(this), this);
		// At this point enableWorldEditLogging has not yet been read from the config, so it still
		// holds its field default of true.
		if(enableWorldEditLogging && isWorldEditEnabled()){
			getServer().getPluginManager().registerEvents(new LWEListener(this), this);
		}
		try {
			// Both stores must exist before initFileConverters, which writes the converted lines
			// into them.
			logdata = new LDatabase(LFile.logdata_ldb.getFile(), this).setName("Modification Database");
			playerdata = new LDatabase(LFile.playerdata_ldb.getFile(), this).setName("Player Database");
			initFileConverters();
			methodProvider = new MethodProvider(this);
			LLogger.info(arguMatch(LanguageLoader.LString.data_loaded_successfully.toString(), this.getDescription().getVersion()));
			
			// Each configured item id is parsed as an int and mapped to its Material. A
			// non-numeric value throws, and the catch below then skips every setting read after
			// it.
			utils[0] = new MaterialData(Integer.parseInt(getConfig().getString("items.stick", Material.STICK.getId()+""))).getItemType();
			utils[1] = new MaterialData(Integer.parseInt(getConfig().getString("items.bone", Material.BONE.getId()+""))).getItemType();
			utils[2] = new MaterialData(Integer.parseInt(getConfig().getString("items.feather", Material.FEATHER.getId()+""))).getItemType();
			
			enableBlockLogging = getConfig().getBoolean("features.blockLogging");
			enableMultithreading = getConfig().getBoolean("general.enableMultithreading");
			
			// Moves older "general.autoclean" keys to the "autocleaner" section, and setting a key
			// to null removes it. When "hours_to_keep" is present but holds no value, 48 is used.
			if(getConfig().contains("general.autoclean.enabled")) {
				boolean autoCleanEnabled = getConfig().getBoolean("general.autoclean.enabled", false);
				getConfig().set("autocleaner.enabled", autoCleanEnabled);
				getConfig().set("general.autoclean.enabled", null);
			}
			if(getConfig().contains("general.autoclean.hours_to_keep")) {
				int autoCleanHours = Integer.parseInt(getConfig().getString("general.autoclean.hours_to_keep", "48"));
				getConfig().set("autocleaner.hoursToKeep", autoCleanHours);
				getConfig().set("general.autoclean.hours_to_keep", null);
			}
			autoCleanerEnabled = getConfig().getBoolean("autocleaner.enabled");
			autoCleanerHoursToKeep = Integer.parseInt(getConfig().getString("autocleaner.hoursToKeep"));
			// interval is given in hours, 72000 ticks per hour
			autoCleanerTicks = Integer.parseInt(getConfig().getString("autocleaner.interval"))*72000;
			
			enableAutoUpdateCheck = getConfig().getBoolean("general.autoUpdateCheck");
			enablePickupItemLogging = getConfig().getBoolean("features.pickupItemLogging");
			enableWorldEditLogging = getConfig().getBoolean("features.worldEditLogging");
			enableIPLogging = getConfig().getBoolean("features.ipLogging");
			enableChatLogging = getConfig().getBoolean("features.chatLogging");
			enableSpawnEggLogging = getConfig().getBoolean("features.spawnEggLogging");
			enableCommandLogging = getConfig().getBoolean("features.commandLogging");
			enablePlayerDeathLogging = getConfig().getBoolean("features.deathLogging");
			enableGameModeLogging = getConfig().getBoolean("features.gameModeLogging");
			enableWorldSwitchLogging = getConfig().getBoolean("features.worldSwitchLogging");
			enableStatistics = getConfig().getBoolean("general.enableStatistics");
			
			getConfig().set("general.autoclean.interval", null);//Removing the old autoclean interval setting
			
			// Copies the configured list so that appending "login" leaves the config's own list,
			// and the default list object, unchanged.
			commandlogfilter = new ArrayList<String>((ArrayList<String>) getConfig().get("filters.commandLogging.commands"));
			commandlogfilter.add("login");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		try {
			// The thread object is always created, but it is started only when multithreading is
			// enabled.
			l = new LThread(this);
			if(enableMultithreading) {
				l.start();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		LLogger.info(arguMatch(LanguageLoader.LString.logex_loaded.toString(), this.getDescription().getVersion()));
		checkUpdates();
		readOnlyMode = new HashSet<CommandSender>();
		toolConfig = new HashMap<String, Boolean>();
		
		if(autoCleanerEnabled) {
			// The first run comes one full interval after enabling, and runs repeat at the same
			// interval off the main server thread.
			Bukkit.getScheduler().scheduleAsyncRepeatingTask(this, autoCleanerRunnable, autoCleanerTicks, autoCleanerTicks);
		}
	}

	/**
	 * Every command of this plugin is wrapped and handed to the LThread queue. Returning true
	 * means Bukkit never prints a usage message, whatever the handling decides.
	 */
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		l.queueCommand(new CommandBundle(sender, command, commandLabel, args));
		return true;
	}
	
	/**
	 * Matches by equals against each stored sender, in the same way a contains lookup would.
	 */
	boolean isInReadOnlyMode(CommandSender s) {
		for(CommandSender c:readOnlyMode) {
			if(c.equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isUpToDate() {
		if (updav) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * The log line starts with the chosen color code, so the message shows in the mineable's
	 * color.
	 */
	public void addMineableType(int id, String name, ChatColor cc) {
		mineables.put(id, name, cc);
		LLogger.info(cc+"Mineable block \""+name+"\" with ID "+id+" was registred!");
	}
	
	public void addMineableType(int id, String name) {
		addMineableType(id, name, ChatColor.WHITE);
	}
	
	boolean isWorldEditEnabled(){
		if(getServer().getPluginManager().getPlugin("WorldEdit") != null){
			return true;
		}
		return false;
	}
	
	public void submitChatMessage(String player, String message) {
		new LChat(player, message).submit();
	}
	
	/**
	 * An online player is returned live. For anyone else, a server-side player entity is built in
	 * world 0 and loadData reads that player's saved data, so offline inventories and positions
	 * can be shown. If anything throws before p is assigned the result is null. If loadData itself
	 * throws, the unloaded player is still returned.
	 */
	Player makePlayer(String name){
		if(isPlayerOnline(name)){
			return getServer().getPlayer(name);
		}
		Player p = null;
		try {
			final MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
	        final EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), name, new ItemInWorldManager(server.getWorldServer(0)));
	        final CraftPlayer player = (entity == null) ? null : entity.getBukkitEntity();
			if(player != null) {
				p = player;
				player.loadData();
			} else {
				return null;
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return p;
	}
	
	String getNewestVersion(){
		return this.actualversion;
	}
	
	/**
	 * Names are compared without regard to case.
	 */
	boolean isPlayerOnline(String name){
		for(Player p:Bukkit.getOnlinePlayers()){
			if(p.getName().equalsIgnoreCase(name)){
				return true;
			}
		}
		return false;
	}
	
	private boolean setupVaultPermissions()
    {
        // Looks up the Vault Permission service; hasPerms calls this lazily and tries again on
        // each call while nothing is found.
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }
	
	/**
	 * The console is always allowed, and players pass through Bukkit's own permission check. When
	 * Vault is installed, any sender Vault grants the node to also passes.
	 */
	public boolean hasPerms(CommandSender sender, String perm) {
		boolean vaultEnabled = (getServer().getPluginManager().getPlugin("Vault")!=null);
		if(vaultEnabled){
			if(permission == null) setupVaultPermissions();
			if((sender instanceof Player && sender.hasPermission(perm)) || (permission != null && permission.has(sender, perm)) || sender instanceof ConsoleCommandSender){
				return true;
			} else {
				return false;
			}
		} else {
			if((sender instanceof Player && sender.hasPermission(perm)) || sender instanceof ConsoleCommandSender){
				return true;
			} else {
				return false;
			}
		}
	}
	
	boolean isPlayer(CommandSender sender) {
		return(sender instanceof Player);
	}
	
	/**
	 * Replaces %1, %2 and so on with the arguments in order. For example "Set to %1 (%2)" with
	 * "English" and "en" gives "Set to English (en)". With ten or more arguments, the pass for %1
	 * also rewrites the start of "%10".
	 */
	String arguMatch(String in, String... args) {
		int cnt = 1;
		String buf = in;
		for(String arg:args) {
			buf = buf.replace("%"+cnt, arg);
			cnt++;
		}
		return buf;
	}
	
	/**
	 * Used to alternate row colors; a negative odd number gives a remainder of -1 and so also
	 * returns false.
	 */
	public static boolean isEvenRest(int n) {return n%2==0;}
	
	private void checkUpdates() {
		if(enableAutoUpdateCheck) {
			Calendar c = Calendar.getInstance();
			String buf  = c.get(Calendar.YEAR)+"-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DAY_OF_MONTH);
			// only check once per day
			if(lastDateUpdateChecked.equalsIgnoreCase(buf)) {
				return;
			}
			lastDateUpdateChecked = buf;
			try {
				// The download and parsing run off the main thread, and any failure, including a
				// missing or non-numeric "vcode", is only printed.
				Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable(){

					@Override
					public void run() {
						try {
							URL url = new URL("http://updates.example/dev-repo/LogEx/plugin.properties");
							InputStream in = url.openStream();
			        		Properties up = new Properties();
			        		up.load(in);
			        		in.close();
			        		int nvcode = Integer.parseInt(up.getProperty("vcode"));
			        		actualversion = up.getProperty("version");
			        		if(nvcode>vcode) {
			        			updav = true;
			        		} else {
			        			updav = false;
			        		}
			        		if(!isUpToDate()) {
			        			LLogger.info(arguMatch(LanguageLoader.LString.new_version_found_1.toString(), actualversion));
			        		}
						} catch (Throwable e) {
							e.printStackTrace();
						}
						
					}
					
				});
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	void sendFeatureDisabledMessage(CommandSender sender) {
		sender.sendMessage(ChatColor.YELLOW+LanguageLoader.LString.feature_disabled_warning.toString()); 
	}
	
	/**
	 * The cutoff is the current time minus autoCleanerHoursToKeep, so with 168 hours each store
	 * drops entries older than seven days. The counts returned by both clean calls are added into
	 * one total for the log.
	 */
	final Runnable autoCleanerRunnable =  new Runnable() {

		@Override
		public void run() {
			try {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.HOUR, -autoCleanerHoursToKeep);
				
				// The order is year, 1-based month, day, hour, minute. The hour is on the 24-hour
				// clock, like the stored entries.
				int[] i = {c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)};
				int acc = 0;
				acc+=logdata.clean(i);
				acc+=playerdata.clean(i);
				LLogger.info("Auto cleaner has removed "+acc+" entries!");
			} catch (Exception ex) {
				LLogger.info(LanguageLoader.LString.cleaning_error+"!");
				ex.printStackTrace();
			}
			
		}
		
	};
	
	/**
	 * Returns true when the first timestamp is at or after the second, comparing year, month, day,
	 * hour and minute in turn and stopping at the first field that differs. Equal timestamps give
	 * true. With equal years and months, a first day of 3 against a second day of 5 gives false.
	 */
	boolean isYoungerThan(int ryear, int rmonth, int rday, int rhour, int rminute, int year, int month, int day, int hour, int minute){
		boolean res = true;
		if(ryear == year){
			if(rmonth == month){
				if(rday == day){
					if(rhour == hour){
						if(rminute<minute){
							res = false;
						}
					} else if(rhour<hour){
						res = false;
					}
				} else if(rday<day){
					res = false;
				}
			} else if(rmonth<month){
				res = false;
			}
		} else if(ryear<year){
			res = false;
		}
		return res;
	}
	
	/**
	 * Accepts only values parseInt takes, so "3000000000" (beyond int range), "1.5" and null all
	 * give false.
	 */
	boolean isNumeric(String s){
		boolean res = false;
		try{
			Integer.parseInt(s);
			res = true;
		} catch(Throwable t){}
		return res;
	}
	
	/**
	 * Gives day/month/year with a one-based month and no zero padding, for example "5/3/" followed
	 * by the year.
	 */
	public static String getDate(){
		nc = Calendar.getInstance();
		String day = String.valueOf(nc.get(Calendar.DAY_OF_MONTH));
		String month = String.valueOf(nc.get(Calendar.MONTH)+1);
		String year = String.valueOf(nc.get(Calendar.YEAR));
		return day+"/"+month+"/"+year;
	}
	
	/**
	 * Parts are not zero-padded, so five past nine with seven seconds reads "9:5:7".
	 */
	public static String getTime(boolean seconds){
		nc = Calendar.getInstance();
		String hour = String.valueOf(nc.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(nc.get(Calendar.MINUTE));
		String second = String.valueOf(nc.get(Calendar.SECOND));
		if(seconds){
			return hour+":"+minute+":"+second;
		}
		return hour+":"+minute;
	}
	
	public static String getTime(){
		return getTime(true);
	}
	
	/**
	 * Names are matched without regard to case. A sender with no stored entry is recorded as
	 * enabled, so tools default to on.
	 */
	public boolean hasToolsEnabled(CommandSender s) {
		for(Map.Entry<String, Boolean> p: toolConfig.entrySet()) {
			if(p.getKey().equalsIgnoreCase(s.getName())) {
				return p.getValue();
			}
		}
		toolConfig.put(s.getName(), true);
		return true;
	}
	
	void setToolsEnabled(CommandSender s, boolean v) {
		toolConfig.put(s.getName(), v);
	}
	
	/**
	 * Each conversion works on its own: a store that fails is reported, and the other is still
	 * tried.
	 */
	void initFileConverters() {
		try {
			if(LFile.logdata_db4.getFile().exists()) {
				LLogger.info("Converting modification database to LDB...");
				LDatabase old = new LDatabase(LFile.logdata_db4.getFile(), this);
				for(String l:old.getLines()){
					try {
						StringTokenizer t = new StringTokenizer(l, ";");
						// Old entries need at least nine fields. The third (player name) and ninth
						// (world name) are replaced by dictionary IDs, and any further fields are
						// appended unchanged. Fewer fields throw and that line is skipped.
						String fb = t.nextToken()+";"+t.nextToken()+";"+dictionary.getPlayerID(t.nextToken())+";"+t.nextToken()+";"+t.nextToken()+";"+t.nextToken()+";"+t.nextToken()+";"+t.nextToken()+";"+dictionary.getWorldID(t.nextToken());
						if(t.hasMoreTokens()){
							while(t.hasMoreTokens()){
								fb+=";"+t.nextToken();
							}
						}
						logdata.write(fb);
					} catch (Exception e) {
						LLogger.info("Removing corrupted entry...");
					}
				}
				// The old file is deleted once the loop ends, including when some lines were
				// skipped.
				LFile.logdata_db4.getFile().delete();
				LLogger.info("Done!");
			}
		} catch (Exception e) {
			LLogger.info("Modification database couldn't be converted:");
			e.printStackTrace();
		}
		try {
			if(LFile.playerdata_db.getFile().exists()) {
				LLogger.info("Converting player database to LDB...");
				LDatabase old = new LDatabase(LFile.playerdata_db.getFile(), this);
				for(String l:old.getLines()){
					try {
						StringTokenizer t = new StringTokenizer(l, ";");
						String p1 = t.nextToken();
						String p2 = t.nextToken();
						String p3 = t.nextToken();
						String p4 = t.nextToken();
						String p5 = t.nextToken();
						// Only the first two colon-separated parts of the second field are kept,
						// so "a:b:c" becomes "a:b". A field without a colon throws and the line is
						// skipped, and the player name becomes its dictionary ID.
						String fb = p1+";"+p2.split(":")[0]+":"+p2.split(":")[1]+";"+dictionary.getPlayerID(p3)+";"+p4+";"+p5;
						if(t.hasMoreTokens()){
							while(t.hasMoreTokens()){
								fb+=";"+t.nextToken();
							}
						}
						playerdata.write(fb);
					} catch (Exception e) {
						LLogger.info("Removing corrupted entry...");
					}
				}
				LFile.playerdata_db.getFile().delete();
				LLogger.info("Done!");
			}
		} catch (Exception e) {
			LLogger.info("Player database couldn't be converted:");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the state color and a line such as "- STONE [1:0] placed by" followed by the player,
	 * "on" and the date and time. Each state has its own color and phrase, and any state not
	 * listed falls back to white with the unknown-relation phrase.
	 */
	Object[] getBlockModificationText(final Modification m){
		String s = " [";
		ChatColor color = null;
		LanguageLoader.LString stateText = null;
		s+=m.getBlockID()+":"+Byte.valueOf(m.getData()).toString();
		s+="] ";
		if(m.getPlaced().equals(Modification.ModificationState.Breaked)){
			color = ChatColor.RED;
			stateText = LanguageLoader.LString.destroyed_by;
		} else if(m.getPlaced().equals(Modification.ModificationState.Placed)){
			color = ChatColor.GREEN;
			stateText = LanguageLoader.LString.placed_by;
		} else if(m.getPlaced().equals(Modification.ModificationState.BucketEmptied)){
			color = ChatColor.BLUE;
			stateText = LanguageLoader.LString.emptied_by;
		} else if(m.getPlaced().equals(Modification.ModificationState.BucketFilled)){
			color = ChatColor.DARK_RED;
			stateText = LanguageLoader.LString.filled_by;
		} else if(m.getPlaced().equals(Modification.ModificationState.ItemPickedUp)){
			color = ChatColor.DARK_GREEN;
			stateText = LanguageLoader.LString.pickedup_by;
		} else if(m.getPlaced().equals(Modification.ModificationState.WorldEdit_Cuboid) || m.getPlaced().equals(Modification.ModificationState.WorldEdit_Block)){
			color = ChatColor.GRAY;
			stateText = LanguageLoader.LString.world_edited;
		} else if(m.getPlaced().equals(Modification.ModificationState.WorldEdit_SuperPickaxe)) {
			color = ChatColor.GOLD;
			stateText = LanguageLoader.LString.superpickaxed_by;
		} else {
			color = ChatColor.WHITE;
			stateText = LanguageLoader.LString.unknown_relation_with;
		}
		s+=color+stateText.toString()+" ";
		s+=ChatColor.YELLOW+m.getWho();
		s+=color+" "+LanguageLoader.LString.on+" ";
		s+=ChatColor.YELLOW+m.getDate()+" "+m.getTime();
		s+=color+".";
		return new Object[]{color, color+"- "+ChatColor.YELLOW+Material.getMaterial(m.getBlockID()).name()+color+s};
	}
	
	void showHelpPage(CommandSender sender, String pf, int nbr) {
		
		ArrayList<String[]> cl = new ArrayList<String[]>();
		cl.add(new String[]{"/# [number]", "Shows a help page by a defined number"});
		cl.add(new String[]{"/# set-language [language shortcut]", "Defines the language to be used"});
		cl.add(new String[]{"/# chat <player>", "Shows the chat log of a player"});
		cl.add(new String[]{"/# chat <day> <month> <year> [<hour> <minute>]", "Shows entries of chat log older than a specific time"});
		cl.add(new String[]{"/# spawnegg <player>", "Shows the spawnegg log of a player"});
		cl.add(new String[]{"/# spawnegg <day> <month> <year> [<hour> <minute>]", "Shows entries of spawnegg log older than a specific time"});
		cl.add(new String[]{"/# login <player>", "Shows the logins log of a player"});
		cl.add(new String[]{"/# login <day> <month> <year> [<hour> <minute>]", "Shows logins older than a specific time"});
		cl.add(new String[]{"/# command <player>", "Shows commands used by a player"});
		cl.add(new String[]{"/# command-who <command>", "Shows a list of players which used this command"});
		cl.add(new String[]{"/# command <day> <month> <year> [<hour> <minute>]", "Shows commands used after a specific time"});
		cl.add(new String[]{"/# death <player>", "Shows deaths by a player"});
		cl.add(new String[]{"/# death <day> <month> <year> [<hour> <minute>]", "Shows deaths after a specific time"});
		cl.add(new String[]{"/# gamemode <player>", "Shows gamemode switches by a player"});
		cl.add(new String[]{"/# gamemode <day> <month> <year> [<hour> <minute>]", "Shows gamemode switches after a specific time"});
		cl.add(new String[]{"/# world <player>", "Shows world switches by a player"});
		cl.add(new String[]{"/# world <day> <month> <year> [<hour> <minute>]", "Shows world switches after a specific time"});
		cl.add(new String[]{"/# block <id:name>", "Shows players which placed or destroyed a specific block"});
		cl.add(new String[]{"/# ore <player> [total:mineable]", "Shows the amounts and percentages of mined ores by a player"});
		cl.add(new String[]{"/# self-check", "Executes a self-test. Useful if you have troubles"});
		cl.add(new String[]{"/# reload-databases", "Reloads the databases"});
		cl.add(new String[]{"/# clean-logdb [<day> <month> <year>] [<hour> <time>]", "Cleans the map relevant database"});
		cl.add(new String[]{"/# clean-playerdb [<day> <month> <year>] [<hour> <time>]", "Cleans the player relevant database"});
		cl.add(new String[]{"/# changelog", "Shows the changelog of this version ("+ChatColor.YELLOW+this.getDescription().getVersion()+ChatColor.WHITE+")"});
		cl.add(new String[]{"/# statistics", "Shows some statistics"});
		cl.add(new String[]{"/# enderchest <player>", "Shows a players enderchest content"});
		cl.add(new String[]{"/# inventory <player>", "Shows a players inventory"});
		cl.add(new String[]{"/# position <player>", "Shows a players (last known) position"});
		
		cl.add(new String[]{"/# tm", "Toggles multithreading on or off"});
		cl.add(new String[]{"/# tt", "Toggles tools on or off"});
		cl.add(new String[]{"/# worldinfo", "Shows some infos about the current world"});
		
		// Pages hold five entries. With 31 entries, 31/5 is 6, and since 6*5 is less than 31 there
		// are 7 pages.
		int tmax = (cl.size()/5);
		int max;
		if(tmax*5<cl.size()){
			max = tmax+1;
		} else {
			max = tmax;
		}
		// nbr is zero-based and clamped, so with 7 pages a request of 10 shows the last page and
		// -3 shows the first.
		int sel = nbr;
		if(nbr+1 > max){
			sel = max-1;
		} else if(nbr+1<1){
			sel = 0;
		}
		sender.sendMessage(arguMatch(LanguageLoader.LString.helppage_nbr.toString(), this.getDescription().getVersion(), (sel+1)+"/"+max));
		// The row color follows the absolute entry index, and indexes past the end are skipped, so
		// the last page may show fewer than five lines.
		for(int c=(sel*5);c<(sel*5)+5;c++){
			ChatColor n = ChatColor.WHITE;
			if(!LogPlugin.isEvenRest(c)){
				n=ChatColor.GRAY;
			}
			if(c<cl.size()) sender.sendMessage(n+"- "+ChatColor.YELLOW+cl.get(c)[0].replace("/#", pf)+n+": "+cl.get(c)[1]);
		}
		
	}
	
	void showChangeLog(CommandSender sender) {
		final String[] cl = {
				 "-Auto cleaner notification removed (degraded to server log)"
				,"-Auto cleaner now uses bukkits scheduler"
				,"-Package name edited (highly important ;) )"
				,"-Final release for LogEx 1.5.x tree (heading to 1.6.x)"
				,"-The name of a modified block will now be shown instead of \"block\""
				,"-Option added to use always the build-in language file"
				,"-Fixed some multithreading issues"
		};
		sender.sendMessage(ChatColor.DARK_PURPLE+"Changelog "+this.getDescription().getVersion()+":");
		// Alternates white and gray lines starting with white, using the same even test as the
		// help page.
		for(int c=0;c<cl.length;c++){
			ChatColor n = ChatColor.WHITE;
			if(!LogPlugin.isEvenRest(c)){
				n=ChatColor.GRAY;
			}
			sender.sendMessage(n+cl[c]);
		}
	}
	
	void rollback(Calendar time) {
	}
}
