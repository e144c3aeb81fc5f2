/*
 * Runs a server logging plugin. On enable it creates its data folders, loads a Dictionary, and
 * picks a list handler from a config number. It then writes a default language file, registers
 * event listeners, and opens two LDatabase stores, one for block modifications and one for player
 * events. Commands are not executed here: onCommand wraps each one in a CommandBundle and queues
 * it on the LThread worker. An asynchronous timer trims old entries from both stores, and a
 * once-a-day asynchronous check reads remote properties to set the update state. The remaining
 * methods build permission answers, help pages, the changelog and coloured modification lines for
 * the rest of the plugin.
 */
package lu.zentabex.logex;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import lu.zentabex.logex.Modification.ModificationState;
import lu.zentabex.logex.PlayerEvent.PlayerEventType;
import lu.zentabex.logex.enums.LFile;
import lu.zentabex.logex.enums.LogPermissionLevel;
import lu.zentabex.logex.interfaces.IListHandler;
import lu.zentabex.logex.interfaces.OreMap;
import lu.zentabex.logex.languages.LanguageLoader;
import lu.zentabex.logex.languages.LanguageLoader.LString;
import lu.zentabex.logex.languages.LanguageLoader.LanguageLoaderListener;
import lu.zentabex.logex.listhandler.BasicListManager;
import lu.zentabex.logex.listhandler.BlacklistManager;
import lu.zentabex.logex.listhandler.WhitelistManager;
import lu.zentabex.logex.util.BlockData;
import lu.zentabex.logex.util.CommandBundle;
import lu.zentabex.logex.util.TimePointer;
import lu.zentabex.logex.util.TresMap;

import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.v1_6_R2.EntityPlayer;
import net.minecraft.server.v1_6_R2.MinecraftServer;
import net.minecraft.server.v1_6_R2.PlayerInteractManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_6_R2.CraftServer;
import org.bukkit.entity.Player;
import org.bukkit.material.MaterialData;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class LogEx extends JavaPlugin {
	public ConfigurationProvider configProvider;
	public LThread l;
	/**
	 * Local version code, compared with the remote vcode in checkForUpdate; a larger remote number
	 * means an update exists.
	 */
	public final int vcode = 20;
	int
		nvcode = -1;
	String
		actualversion = "";
	/**
	 * Update state written by the asynchronous check: 0 means none newer, 1 means newer, 2 means
	 * newer and flagged important.
	 */
	int updav = 0;
	/**
	 * Keyed by block id and data, holding a display name and colour; filled only through
	 * addMineableType.
	 */
	TresMap<BlockData, String, ChatColor> mineables;
	/**
	 * Senders matched by equals in isInReadOnlyMode; it is created near the end of onEnable.
	 */
	Set<CommandSender> readOnlyMode;
	/**
	 * Per-sender tool switch keyed by sender name; hasToolsEnabled inserts true for a name it has
	 * not seen.
	 */
	private HashMap<String, Boolean> toolConfig;
	
	/**
	 * Static handle to the running plugin, assigned at the very start of the try-protected setup
	 * in onEnable.
	 */
	static LogEx i;
	/**
	 * Vault permission service, resolved lazily by hasPerms; it stays null while Vault offers no
	 * provider.
	 */
	Permission permission 				= null;
	Dictionary dictionary;
	/**
	 * logdata holds block modifications and playerdata holds player events; the auto cleaner trims
	 * both, and fixBug rewrites playerdata.
	 */
	LDatabase 
		logdata, playerdata;
	MethodProvider methodProvider;
	StatisticsProvider statisticsProvider;
	WorldEditPlugin worldEdit;
	/**
	 * Chosen in onEnable from permissionHandlerToUse; getHelpPage tests its concrete type to
	 * decide which list commands to show.
	 */
	IListHandler permissionManager;
	
	/** Last checked state of date */
	String lastDateUpdateChecked 		= "";
	
	/** Available utilities according to configuration */
	Material[] utils 				= new Material[3]; 
	
	@Override
	public void onDisable() {
		// The worker thread and every scheduled task are stopped before the databases are closed,
		// so the auto cleaner, which calls clean on both databases, cannot run against closed
		// ones. An enable that stopped early, at the folders or the dictionary, set none of them.
		if(l == null) return;
		info(arguMatch(LString.logex_will_be_shutdown.toString(), getDescription().getVersion()));
		l.kill();
		// With l cleared, a second onDisable call returns at the first check.
		l = null;
		Bukkit.getScheduler().cancelTasks(this);
		// All four steps share one try, so an exception stops the steps after it, while the
		// shutdown message below still prints.
		try {
			logdata.closeAll();
			playerdata.closeAll();
			dictionary.save();
			saveConfig();
		} catch (Exception e) { e.printStackTrace(); }
		info(arguMatch(LString.logex_shutdown.toString(), getDescription().getVersion()));
	}
	
	@Override
	public void onEnable() {
		// Start time in milliseconds, used only to report the load duration at the end.
		long starttime = System.currentTimeMillis();
		
		// Created first because most later steps read their switches from it.
		configProvider = new ConfigurationProvider(this);
		
		// worldEdit stays null when no plugin named WorldEdit is registered.
		if(isWorldEditEnabled()) worldEdit = (WorldEditPlugin) getServer().getPluginManager().getPlugin("WorldEdit");
		mineables = new TresMap<BlockData, String, ChatColor>();
		
		// Set before any step that can return early, so i points at this instance even if loading
		// stops at the folders or the dictionary.
		i = this;
		try 
		{
			// If folder creation fails, enable returns before l is built, and onDisable then
			// returns at its null check.
			if(!LFile.logex_database_folder.getFile().exists())
				LFile.logex_database_folder.getFile().mkdir();
			if(!LFile.command_log_folder.getFile().exists()) {
				LFile.command_log_folder.getFile().mkdir();
			}
			if(!getDataFolder().exists())
				getDataFolder().mkdir();
		} catch (Exception e)
		{
			System.out.println("LogEx data folder couldn't be created:");
			e.printStackTrace();
			System.out.println("LogEx needs this folder, please check the folder permissions and set them to 770 if they are set to something else.");
			System.out.println("As long as this problem isn't fixed, LogEx won't load!");
			return;
		}
		
		try
		{
			// A dictionary failure also ends enable early, before any database or worker exists.
			dictionary = new Dictionary(this);
			dictionary.load();
		} catch (Exception e) {
			System.out.println("LogEx couldn't access the dictionary file:");
			e.printStackTrace();
			System.out.println("LogEx won't load until the problem is fixed!");
			return;
		}
		
		// A value of 1 selects the whitelist and 2 the blacklist; every other value falls back to
		// the basic list.
		switch (configProvider.permissionHandlerToUse()) {
		case 1:
			permissionManager = new WhitelistManager();
			break;
		case 2:
			permissionManager = new BlacklistManager();
			break;
		default:
			permissionManager = new BasicListManager();
			break;
		}
		permissionManager.load();
		
		try {
			// Copies the bundled language file only when none exists. Loading and storing through
			// Properties rewrites it in properties format under the given header. Any failure is
			// printed and enable carries on.
			if(!new File(getDataFolder(), "lang.properties").exists()) {
				new File(getDataFolder(), "lang.properties").createNewFile();
				Properties buf = new Properties();
				InputStream bin = getResource("lang.properties");
				buf.load(bin);
				FileOutputStream out = new FileOutputStream(new File(getDataFolder(), "lang.properties"));
				buf.store(out, "English language file for LogEx");
				out.close();
				bin.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		try {
			// The language code comes from general.language. After construction, the loader's
			// latestInstance gets the listener lll, so a later language change is reported to the
			// sender who asked for it.
			String lang = getConfig().getString("general.language");
			new LanguageLoader(this, lang);
			LanguageLoader.latestInstance.setListener(lll);
		} catch(Exception e) {
			info("Error loading language file");
			e.printStackTrace();
		}

		info(arguMatch(LString.logex_will_be_loaded.toString(), getDescription().getVersion()));
		
		this.getServer().getPluginManager().registerEvents(new LListeners(this), this);
		// The WorldEdit listener needs both the config switch and a registered WorldEdit plugin.
		if(configProvider.enableWorldEditLogging() && isWorldEditEnabled()) this.getServer().getPluginManager().registerEvents(new LWEListener(this), this);
		
		try 
		{
			// The two stores, their version migration, the providers and the item array share one
			// try. An exception at any step leaves the fields after it unset while enable goes on.
			logdata 			= new LDatabase(LFile.logdata_ldb.getFile(), this).setName(LString.modification_db.toString());
			playerdata 			= new LDatabase(LFile.playerdata_ldb.getFile(), this).setName(LString.player_db.toString());
			
			// Stores last written by a version code below 15 get the player-data rewrite in
			// fixBug(0); it runs before updateLastVCode is called.
			if(configProvider.lastVCode() < 15) this.fixBug(0);
			
			configProvider.updateLastVCode();
			
			methodProvider = new MethodProvider(this);
			statisticsProvider = new StatisticsProvider(this);
			
			info(arguMatch(LString.data_loaded_successfully.toString(), getDescription().getVersion()));
		
			// Item ids are read from config as strings and parsed as integers, defaulting to the
			// stick, bone and feather ids; a non-numeric value throws and leaves this slot and the
			// ones after it null.
			utils[0] = new MaterialData(Integer.parseInt(getConfig().getString("items.stick", ""+Material.STICK.getId()))).getItemType();
			utils[1] = new MaterialData(Integer.parseInt(getConfig().getString("items.bone", ""+Material.BONE.getId()))).getItemType();
			utils[2] = new MaterialData(Integer.parseInt(getConfig().getString("items.feather", ""+Material.FEATHER.getId()))).getItemType();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try
		{
			// The worker is always created but started only when multithreading is enabled in
			// config.
			l = new LThread(this);
			if(configProvider.enableMultithreading()) l.start();
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		checkForUpdate();
		readOnlyMode = new HashSet<CommandSender>();
		toolConfig = new HashMap<String, Boolean>();
		//AutoCleaner
		if(configProvider.enableAutoCleaner()) Bukkit.getScheduler().runTaskTimerAsynchronously(this, autoCleanerRunnable, configProvider.autoCleanerTicks(), configProvider.autoCleanerTicks());
		long difftime = System.currentTimeMillis()-starttime;
		info(arguMatch(LString.logex_loaded.toString(), getDescription().getVersion(), ""+difftime));
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String commandLabel, String[] args) {
		CommandBundle b = new CommandBundle(sender, command, commandLabel, args);
		String fa = "";
		if(args.length > 0) fa = args[args.length-1];
		if(fa.startsWith(">")) {
			b.canlog = true;
			b.outputfn = fa.substring(1);
			b.args = Arrays.copyOfRange(args, 0, args.length-1);
		}
		l.queueCommand(b);
		return true;
	}
	
	/**
	 * True when any sender in readOnlyMode equals s; an empty set gives false.
	 */
	boolean isInReadOnlyMode(CommandSender s) {
		for(CommandSender c : readOnlyMode) {
			if(c.equals(s)) {
				return true;
			}
		}
		return false;
	}
	
	public int getUpToDateState() {
		return updav;
	}
	
	/**
	 * Stores the type under its BlockData and logs the registration in the given colour; a second
	 * call with the same id goes to mineables.put again.
	 */
	public void addMineableType(BlockData id, String name, ChatColor cc) {
		mineables.put(id, name, cc);
		info(cc + "Mineable block \"" + name + "\" with ID " + id.getId() + ":" + id.getData() + " was registred!");
	}
	
	public void addMineableType(BlockData id, String name) {
		addMineableType(id, name, ChatColor.WHITE);
	}
	
	/**
	 * Both overloads delegate to methodProvider, which is only set when the database block of
	 * onEnable got that far.
	 */
	public OreMap calculateOreMap(String player)
	{
		return methodProvider.buildOreMap(player);
	}
	
	public OreMap calculateOreMap(String player, int hours)
	{
		return methodProvider.buildOreMap(player, hours);
	}
	
	/**
	 * Checks only that the plugin manager knows a plugin named WorldEdit, not whether it is
	 * currently enabled.
	 */
	boolean isWorldEditEnabled() {
		if(getServer().getPluginManager().getPlugin("WorldEdit") != null) return true;
		return false;
	}
	
	public void submitChatMessage(String player, String message) {
		// A ';' separates the fields of a record, so it is stored as "&r0", as commands are.
		new PlayerEvent.LChat(player, message.replace(";", "&r0")).submit();
	}
	
	/**
	 * An online player is returned directly. Otherwise a server-side player entity is built in the
	 * first world under that name and its saved data is loaded, giving a Player object for an
	 * offline player. Any Throwable, including a mismatch with the version-specific server
	 * classes, is printed and turns into null.
	 */
	Player makePlayer(String name) {
		if(isPlayerOnline(name)) return getServer().getPlayer(name);
		Player p = null;
		try {
			MinecraftServer server = ((CraftServer) Bukkit.getServer()).getServer();
            EntityPlayer entity = new EntityPlayer(server, server.getWorldServer(0), name, new PlayerInteractManager(server.getWorldServer(0)));
           
            final Player player = entity == null ? null : (Player) entity.getBukkitEntity();
            if (player == null) return null;
            
            player.loadData();
            return player;
		} catch(Throwable t) { t.printStackTrace(); }
		return null;
	}
	
	String getNewestVersion() {
		return actualversion;
	}
	
	/**
	 * Name comparison ignores case, so "bob" matches an online "Bob".
	 */
	boolean isPlayerOnline(String name) {
		for(Player p : Bukkit.getOnlinePlayers()) {
			if(p.getName().equalsIgnoreCase(name)) return true;
		}
		return false;
	}
	
	/**
	 * Returns whether Vault registered a permission provider; while none is found, permission
	 * stays null and hasPerms tries again on its next call.
	 */
	private boolean setupVaultPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
        	permission = permissionProvider.getProvider();
        }
        if(permission != null) return true;
        else return false;
	}
	
	/**
	 * The console always passes, and a player passes on its own Bukkit permission. With Vault
	 * present, any sender that Vault grants the node also passes. Without Vault, a sender that is
	 * neither a player nor the console always fails.
	 */
	public boolean hasPerms(CommandSender sender, String perm) {
		boolean ven = getServer().getPluginManager().getPlugin("Vault") != null;
		if(ven) {
			if(permission == null) setupVaultPermissions();
			if(sender instanceof Player && sender.hasPermission(perm) || permission != null && permission.has(sender, perm) || sender instanceof ConsoleCommandSender) return true; else return false;
		} else {
			if(sender instanceof Player && sender.hasPermission(perm) || sender instanceof ConsoleCommandSender) return true; else return false;
		}
	}
	
	/**
	 * Replaces %1 with the first argument, %2 with the second, and so on. For example, "v%1 in
	 * %2ms" with "1.0" and "35" gives "v1.0 in 35ms". Placeholders without a matching argument are
	 * left as written.
	 */
	String arguMatch(String in, String... args) {
		int cnt = 1;
		String buf = in;
		for(String arg : args) {
			buf = buf.replace("%"+cnt, arg);
			cnt++;
		}
		return buf;
	}
	
	/**
	 * True for every even n, including 0 and negative even values such as -2; the list builders
	 * use it to alternate white and gray lines.
	 */
	public static boolean isEvenRest(int n) {
		if((n%2) == 0) return true;
		return false;
	}
	
	private void checkForUpdate() {
		if(!configProvider.enableAutoUpdateCheck()) return;
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based here, which does not matter because the string only serves
		// to compare against the last checked day.
		String buf = c.get(Calendar.YEAR)+"-"+c.get(Calendar.MONTH)+"-"+c.get(Calendar.DATE);
		// Only once a day: a date already checked ends here.
		if(lastDateUpdateChecked.equalsIgnoreCase(buf)) return;
		lastDateUpdateChecked = buf;
		
		try
		{
			// The download runs on an async thread, and actualversion and updav are written from
			// it; getUpToDateState and getNewestVersion read whatever it has set so far.
			Bukkit.getScheduler().runTaskAsynchronously(this, new Runnable() {
				@Override
				public void run() {
					try {
						URL url = new URL("http://updates.example/dev-repo/LogEx/plugin.properties");
				        InputStream in = url.openStream();
				        Properties up = new Properties();
				        up.load(in);
				        in.close();
				        
				        int nvcode = Integer.parseInt(up.getProperty("vcode"));
				        boolean important = Boolean.parseBoolean(up.getProperty("important"));
				        String mcversion = up.getProperty("mcversion");
				        actualversion = up.getProperty("version");
				        // For example, a remote vcode of 21 with important true gives state 2,
				        // while a remote vcode of 20 or lower gives 0.
				        if(nvcode > vcode) {
				        	updav = 1;
				        	if(important) updav = 2;
				        } else updav = 0;
				        
				        String infostr = "";
				        if(updav == 1) infostr = arguMatch(LString.update_found_1.toString(), actualversion);
				        else if(updav == 2) infostr = arguMatch(LString.update_found_1a.toString(), actualversion);
				        // A remote mcversion such as "1.6.2" reduces to "162", which is numeric,
				        // so a server on another version gets the note appended. A missing
				        // mcversion throws here, and the catch below prints it.
				        if(isNumeric(mcversion.replace(".", "")) && !mcversion.equalsIgnoreCase(getMinecraftVersion())) infostr +=  " (" + arguMatch(LString.only_for_mcv.toString(), mcversion) + ")";
		        		info(infostr);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	String getFeatureDisabledMessage() {
		return ChatColor.YELLOW + LString.feature_disabled_warning.toString();
	}
	
	/**
	 * Modifications_Only gets the modification message; every other level gets the player-event
	 * message.
	 */
	String getPermissionMessage(LogPermissionLevel lvl) {
		if(lvl == LogPermissionLevel.Modifications_Only) return ChatColor.YELLOW + LString.modification_logging_disabled_for.toString();
		return ChatColor.YELLOW + LString.pe_logging_disabled_for.toString();
	}
	
	/**
	 * The cutoff is now minus autoCleanerHoursToKeep; with 48 hours kept, it lies two days back.
	 * MONTH is raised by one because Calendar counts months from zero while TimePointer is given 1
	 * to 12. The logged count is the sum of entries removed from both stores.
	 */
	final Runnable autoCleanerRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.HOUR, -configProvider.autoCleanerHoursToKeep());
				TimePointer i = new TimePointer(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
				int acc = logdata.clean(i) + playerdata.clean(i);
				info("Auto cleaner: "+acc+" entries have been removed!");
			} catch(Exception ex) { info(LString.cleaning_error+"!"); ex.printStackTrace(); }
		}
    };
	
	/**
	 * Accepts only text that parses as an int, so "162" passes, while "1.6" and numbers beyond the
	 * int range fail.
	 */
	boolean isNumeric(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Names match ignoring case; a sender not yet present is stored as enabled, so tools default
	 * to on. setToolsEnabled writes under the exact name as given.
	 */
	public boolean hasToolsEnabled(CommandSender s) {
		for(Map.Entry<String, Boolean> p : toolConfig.entrySet()) {
			if(p.getKey().equalsIgnoreCase(s.getName())) {
				return p.getValue().booleanValue();
			}
		}
		toolConfig.put(s.getName(), true);
		return true;
	}
	
	void setToolsEnabled(CommandSender s, boolean v) {
		toolConfig.put(s.getName(), v);
	}
	
	/**
	 * Rewrites every player record, whose fields are split by ';' as date, time, player id, event
	 * type, then event-specific fields. World events get both following fields converted with
	 * getWorldID, and spawn egg events keep four fields and convert the fifth. All other lines are
	 * kept unchanged. The full list is built before erase and resetAll empty the store, and then
	 * each line is written back.
	 */
	private void fixBug(int nbr) {
		ArrayList<String> keep = new ArrayList<String>();
		try {
			switch(nbr) {
			case 0:
				for(String l : playerdata.getLines()) {//Fixing bug #1
					StringTokenizer st = new StringTokenizer(l, ";");
					String date = st.nextToken();
					String time = st.nextToken();
					String playerid = st.nextToken();
					// A short or non-numeric record throws an unchecked exception, which the
					// IOException catch does not take, so it reaches the catch in onEnable.
					int et = Integer.parseInt(st.nextToken());
					if(et == PlayerEventType.World.getValue()) {
						String nl = date+";"+time+";"+playerid+";"+et+";"+Dictionary.latestInstance.getWorldID(st.nextToken())+";"+Dictionary.latestInstance.getWorldID(st.nextToken());
						keep.add(nl);
					} else if(et == PlayerEventType.Spawnegg.getValue()) {
						String nl = date+";"+time+";"+playerid+";"+et+";"+st.nextToken()+";"+st.nextToken()+";"+st.nextToken()+";"+st.nextToken()+";"+Dictionary.latestInstance.getWorldID(st.nextToken());
						keep.add(nl);
					} else {
						keep.add(l);
					}
				}
				playerdata.erase();
				playerdata.resetAll();
				for(String l : keep) {
					playerdata.write(l);
				}
				break;
			}
			info("Bug #"+(nbr+1)+" fixed!");
		} catch (IOException e) {
			info("Error while fixing bug #"+(nbr+1)+"!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns two elements: index 0 is the colour picked from the modification state, and index 1
	 * is the finished line. That line reads roughly "- STONE [1:0]" followed by the placed_by
	 * text, the player, on, the date and time, all in that colour with yellow highlights.
	 */
	Object[] getBlockModificationText(Modification m) {
		String s = " [";
		ChatColor moe = null;
		LString ltu = null;
		s += m.getBlockID() + ":" + m.getData();
		s += "] ";
		if(m.getPlaced().equals(ModificationState.Breaked)) {
			moe = ChatColor.RED;
			ltu = LString.destroyed_by;
		} else if(m.getPlaced().equals(ModificationState.Placed)) {
			moe = ChatColor.GREEN;
			ltu = LString.placed_by;
		} else if(m.getPlaced().equals(ModificationState.BucketEmptied)) {
			moe = ChatColor.BLUE;
			ltu = LString.emptied_by;
		} else if(m.getPlaced().equals(ModificationState.BucketFilled)) {
			moe = ChatColor.DARK_RED;
			ltu = LString.filled_by;
		} else if(m.getPlaced().equals(ModificationState.ItemPickedUp)) {
			moe = ChatColor.DARK_GREEN;
			ltu = LString.pickedup_by;
		} else if(m.getPlaced().equals(ModificationState.Plan_B_Value) || m.getPlaced().equals(ModificationState.WorldEdit_Block)) {
			moe = ChatColor.GRAY;
			ltu = LString.world_edited;
		} else if(m.getPlaced().equals(ModificationState.WorldEdit_SuperPickaxe)) {
			moe = ChatColor.GOLD;
			ltu = LString.superpickaxed_by;
		} else if(m.getPlaced().equals(ModificationState.Bonemealed)) {
			moe = ChatColor.WHITE;
			ltu = LString.bonemealed_by;
		} else if(m.getPlaced().equals(ModificationState.GrownThroughBonemeal)) {
			moe = ChatColor.DARK_GRAY;
			ltu = LString.grown_through_bonemeal_by;
		} else {
			moe = ChatColor.WHITE;
			ltu = LString.unknown_relation_with;
		}
		s += moe + ltu.toString() + " ";
		s += ChatColor.YELLOW + m.getWho();
		s += moe + " " + LString.on + " ";
		s += ChatColor.YELLOW + m.getTimePointer().getDate() + " " + m.getTimePointer().getTime();
		s += moe + ".";
		return new Object[]{moe, moe + "- " + ChatColor.YELLOW + Material.getMaterial(m.getBlockID()).name() + moe + s};
	}
	
	/**
	 * Every "/#" in a usage string is replaced by pf. Entries are paged five at a time, with a
	 * page count rounded up, so 41 entries give 9 pages. nbr is a zero-based index clamped into
	 * range: with 9 pages, 12 becomes 8 and -3 becomes 0.
	 */
	String[] getHelpPage(String pf, int nbr) {
		ArrayList<String[]> cl = new ArrayList<String[]>();
		cl.add(new String[]{"/# [number]", "Shows a help page by a defined number"});
		cl.add(new String[]{"/# set-language [language shortcut]", "Defines the language to be used"});
		cl.add(new String[]{"/# chat <player> [<day> <month> <year>] [<hour> <minute>]", "Shows the chat history of a player (Time indication is optional)"});
		cl.add(new String[]{"/# chat <day> <month> <year> [<hour> <minute>]", "Shows entries of chat log at specific time"});
		cl.add(new String[]{"/# spawnegg <player> [<day> <month> <year>] [<hour> <minute>]", "Shows spawneggs used by a player (Time indication is optional)"});
		cl.add(new String[]{"/# spawnegg <day> <month> <year> [<hour> <minute>]", "Shows entries of spawnegg log at a specific time"});
		cl.add(new String[]{"/# mobkill <player> [<day> <month> <year>] [<hour> <minute>]", "Shows mob kills of a player (Time indication is optional)"});
		cl.add(new String[]{"/# mobkill <day> <month> <year> [<hour> <minute>]", "Shows mob kills of a specific time"});
		cl.add(new String[]{"/# login <player> [<day> <month> <year>] [<hour> <minute>]", "Shows logins of a player (Time indication is optional)"});
		cl.add(new String[]{"/# login <day> <month> <year> [<hour> <minute>]", "Shows logins at a specific time"});
		cl.add(new String[]{"/# command <player> [<day> <month> <year>] [<hour> <minute>]", "Shows commands used by a player (Time indication is optional)"});
		cl.add(new String[]{"/# command-who <command>", "Shows a list of players which used this command"});
		cl.add(new String[]{"/# command <day> <month> <year> [<hour> <minute>]", "Shows commands used after a specific time"});
		cl.add(new String[]{"/# death <player> [<day> <month> <year>] [<hour> <minute>]", "Shows deaths of a player (Time indication is optional)"});
		cl.add(new String[]{"/# death <day> <month> <year> [<hour> <minute>]", "Shows deaths after a specific time"});
		cl.add(new String[]{"/# gamemode <player> [<day> <month> <year>] [<hour> <minute>]", "Shows gamemode switches done by a player (Time indication is optional)"});
		cl.add(new String[]{"/# gamemode <day> <month> <year> [<hour> <minute>]", "Shows gamemode switches after a specific time"});
		cl.add(new String[]{"/# world <player> [<day> <month> <year>] [<hour> <minute>]", "Shows world switches done by a player (Time indication is optional)"});
		cl.add(new String[]{"/# world <day> <month> <year> [<hour> <minute>]", "Shows world switches after a specific time"});
		cl.add(new String[]{"/# block <id:name> [player]", "Lists saved entries of modifications concerning the given block ID or block name. (Player parameter is optional)"});
		cl.add(new String[]{"/# item <id:name> [player]", "Lists saved entries of item pickups concerning the given item ID or item name. (Player parameter is optional)"});
		cl.add(new String[]{"/# ore <player> [total:mineable]", "Shows statistics about mined ores by a player"});
		cl.add(new String[]{"/# ore <player> <hours> [total:mineable]", "Shows statistics about mined ores by a player of the last hours defined"});
		cl.add(new String[]{"/# self-check", "Executes a self-test. Useful if you have troubles"});
		cl.add(new String[]{"/# reload-databases", "Reloads the databases"});
		cl.add(new String[]{"/# clean-logdb [<day> <month> <year>] [<hour> <time>]", "Cleans the map relevant database"});
		cl.add(new String[]{"/# clean-playerdb [<day> <month> <year>] [<hour> <time>]", "Cleans the player relevant database"});
		cl.add(new String[]{"/# changelog", "Shows the changelog of this version ("+ChatColor.YELLOW+getDescription().getVersion()+ChatColor.WHITE+")"});
		cl.add(new String[]{"/# statistics", "Shows some statistics"});
		cl.add(new String[]{"/# enderchest <player>", "Shows a players enderchest content"});
		cl.add(new String[]{"/# inventory <player>", "Shows a players inventory"});
		cl.add(new String[]{"/# position <player>", "Shows a players (last known) position"});
		cl.add(new String[]{"/# tm", "Toggles multithreading on or off"});
		cl.add(new String[]{"/# tt", "Toggles tools on or off"});
		cl.add(new String[]{"/# worldinfo", "Shows some infos about the current world"});
		cl.add(new String[]{"/# rollback <world> [year] [month] [day] [hour] [minute] [second]", "Restores the map to a certain time pointer"});
		cl.add(new String[]{"/# rollback <world> <player> [year] [month] [day] [hour] [minute] [second]", "Restores modifications to a certain time pointer made by a certain player"});
		// The total number of entries depends on WorldEdit and on the active list handler, so the
		// page count changes with them.
		if(isWorldEditEnabled()) cl.add(new String[]{"/# we-rollback <world> [day] [month] [year] [hour] [minute] [second]", "Restores the map to a certain time pointer in a WorldEdit selection"});
		cl.add(new String[]{"/# reload-config", "Reloads the configuration"});
		if(permissionManager instanceof WhitelistManager) {
			cl.add(new String[]{"/# whitelist add [0:1:2]", "Adds player to the list of loggable players (0:Log everything, 1:Only log modifications, 2:Only log player events)"});
			cl.add(new String[]{"/# whitelist remove", "Removes a player from the list of loggable players"});
		} else if(permissionManager instanceof BlacklistManager) {
			cl.add(new String[]{"/# blacklist add [0:1:2]", "Adds player to the list of not loggable players (0:Disable everything, 1:Disable only modification logging, 2:Disable only player event logging)"});
			cl.add(new String[]{"/# blacklist remove", "Removes a player from the list of not loggable players"});
		}
		cl.add(new String[]{"/# basiclist", "Disables whitelist and blacklist"});
		cl.add(new String[]{"/# whitelist", "Enables whitelist so that only players can be logged which are on this list"});
		cl.add(new String[]{"/# blacklist", "Enables blacklist so that only players can be logged which aren't on this list"});
		
		
		ArrayList<String> res = new ArrayList<String>();
		int tmax = (cl.size() / 5), max;
		if((tmax*5)<cl.size()) max = tmax+1;
		else max = tmax;
		int sel = nbr;
		if((sel+1) > max) sel = max-1;
		else if((sel+1) < 1) sel = 0;
		res.add(arguMatch(LString.helppage_nbr.toString(), getDescription().getVersion(), (sel+1) + "/" + max));
		ChatColor gold = ChatColor.GOLD, yellow = ChatColor.YELLOW;
		res.add(gold+"Legend: "+yellow+"<>"+gold+"=required "+yellow+"[]"+gold+"=optional "+yellow+":"+gold+"=or "+yellow+"[<><>]"+gold+"=optional but has to stay in group");
		ChatColor n;
		// The colour follows the absolute entry index, so even entries are white and odd ones gray
		// across pages; indexes past the end are skipped on the last page.
		for(int c=(sel*5);c<((sel*5)+5);c++) {
			n = ChatColor.WHITE;
			if(!isEvenRest(c)) n = ChatColor.GRAY;
			if(c<cl.size()) res.add(n + "- " + ChatColor.YELLOW + cl.get(c)[0].replace("/#", pf) + n + ": " + cl.get(c)[1]);
		}
		// Converts the Object array from toArray into a String array of the same length.
		return Arrays.copyOf(res.toArray(), res.toArray().length, String[].class);
	}
	
	/**
	 * Lines alternate white and gray starting with white, under a purple header carrying the
	 * plugin version.
	 */
	String[] getChangeLog() {
		String[] cl = {
			"-Updated for CB 1.6.2"
		};
		
		ArrayList<String> res = new ArrayList<String>();
		res.add(ChatColor.DARK_PURPLE + "Changelog "+getDescription().getVersion()+":");
		ChatColor n;
		for(int c=0;c<cl.length;c++) {
			n = ChatColor.WHITE;
			if(!isEvenRest(c)) n = ChatColor.GRAY;
			res.add(n + cl[c]);
		}
		return Arrays.copyOf(res.toArray(), res.toArray().length, String[].class);
	}
	
	public static void info(String t) {
		System.out.println("[LogEx] " + t);
	}
	
	/**
	 * A NullPointerException thrown by the lookup is treated the same as an unknown world.
	 */
	public static boolean existsWorld(String world) {
		World res = null;
		try {
			res = Bukkit.getWorld(world);
		} catch (NullPointerException e) { }
		if(res != null) return true;
		else return false;
	}
	
	/**
	 * For example, a Bukkit version "1.6.2-R0.1" gives "1.6.2" in getMinecraftVersion and 162
	 * here; a version part that is not purely digits and dots throws NumberFormatException.
	 */
	static int getMinecraftVersionInt() {
		return Integer.parseInt(getMinecraftVersion().replace(".", ""));
	}
	
	static String getMinecraftVersion() {
		return Bukkit.getBukkitVersion().split("-")[0];
	}
	
	/**
	 * Tells the sender who requested the change the loaded language's name as %1 and its shortcut
	 * as %2.
	 */
	protected LanguageLoaderListener lll = new LanguageLoaderListener() {
		@Override
		public void onLanguageLoaded(CommandSender sender, LanguageLoader l) {
			sender.sendMessage(arguMatch(LString.language_changed_to.toString(), l.getName(), l.getShortcut()));
		}
	};
}
