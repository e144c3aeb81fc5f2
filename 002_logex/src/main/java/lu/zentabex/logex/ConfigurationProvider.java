/*
 * Builds the plugin's configuration defaults, then serves typed reads of single settings from the
 * plugin's live configuration. The constructor puts fixed item and filter defaults into a scratch
 * YAML object. It then adds one default per annotated getter by reading each ConfigurationEntry
 * through reflection, and installs the result as the defaults of the plugin configuration. Getters
 * read the current configuration on every call, so their values follow reload(), while the command
 * log filter is built once in the constructor. The two update methods each write one key and save
 * the file at once.
 */
package lu.zentabex.logex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import lu.zentabex.logex.annotations.ConfigurationEntry;
import lu.zentabex.logex.enums.EntryType;

import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigurationProvider {
	LogEx lp;
	/**
	 * Holds defaults only; it is installed as the configuration's defaults at the end of the
	 * constructor and is not read afterwards.
	 */
	YamlConfiguration d;
	/**
	 * Starts as the empty default list, then is replaced by the filtered list built from the
	 * configuration.
	 */
	ArrayList<String> commandlogfilter;
	
	ConfigurationProvider(LogEx m){
		lp = m;
		commandlogfilter = new ArrayList<String>();
		d = new YamlConfiguration();
		d.set("items.stick", String.valueOf(Material.STICK.getId()));
		d.set("items.bone", String.valueOf(Material.BONE.getId()));
		d.set("items.feather", String.valueOf(Material.FEATHER.getId()));
		d.set("items.arrow", String.valueOf(Material.ARROW.getId()));
		d.set("filters.commandLogging.commands", commandlogfilter);
		d.set("general.language", "en");
		// Register the defaults declared by the annotated getters below
		for(Method m2:ConfigurationProvider.class.getDeclaredMethods()){
			if(m2.isAnnotationPresent(ConfigurationEntry.class)){
				ConfigurationEntry ce = m2.getAnnotation(ConfigurationEntry.class);
				String path = ce.path();
				Object value = null;
				// Any entryType other than String and Boolean_false yields true, so Boolean_true
				// getters default to enabled; String entries use defaultString, e.g.
				// autocleaner.hoursToKeep gets "168".
				if(ce.entryType() == EntryType.String){
					value = ce.defaultString();
				}else if(ce.entryType() == EntryType.Boolean_false){
					value = false;
				}else{
					value = true;
				}
				d.set(path, value);
			}
		}
		// Defaults must be installed before the filter is read below, so a missing
		// filters.commandLogging.commands path falls back to the empty list set above.
		lp.getConfig().setDefaults(d);
		lp.getConfig().options().copyDefaults(true);
		commandlogfilter = (ArrayList<String>) lp.getConfig().get("filters.commandLogging.commands");
		ArrayList<String> ncf = new ArrayList<String>();
		// Rebuilds the filter so "login" appears exactly once, at the end, whatever its case in
		// the file; e.g. [tp, LOGIN] becomes [tp, login]. The rebuilt list is kept only in memory
		// and is not written back to the configuration.
		for(String s:commandlogfilter){
			if(!s.equalsIgnoreCase("login")) ncf.add(s);
		}
		ncf.add("login");
		commandlogfilter = ncf;
	}
	
	/**
	 * Rereads the file through the plugin; getters see new values, but commandlogfilter keeps the
	 * list built in the constructor.
	 */
	void reload(){
		lp.reloadConfig();
	}
	
	@ConfigurationEntry(path = "features.blockLogging", entryType = EntryType.Boolean_true)
	boolean enableBlockLogging(){
		return lp.getConfig().getBoolean("features.blockLogging");
	}
	
	@ConfigurationEntry(path = "features.bucketLogging", entryType = EntryType.Boolean_true)
	boolean enableBucketLogging(){
		return lp.getConfig().getBoolean("features.bucketLogging");
	}
	
	@ConfigurationEntry(path = "features.pickupItemLogging", entryType = EntryType.Boolean_true)
	boolean enableItemPickupLogging(){
		return lp.getConfig().getBoolean("features.pickupItemLogging");
	}
	
	@ConfigurationEntry(path = "features.mobKillLogging", entryType = EntryType.Boolean_true)
	boolean enableMobKillLogging(){
		return lp.getConfig().getBoolean("features.mobKillLogging");
	}
	
	@ConfigurationEntry(path = "features.worldEditLogging", entryType = EntryType.Boolean_true)
	boolean enableWorldEditLogging(){
		return lp.getConfig().getBoolean("features.worldEditLogging");
	}
	
	@ConfigurationEntry(path = "features.bonemealLogging", entryType = EntryType.Boolean_true)
	boolean enableBonemealLogging(){
		return lp.getConfig().getBoolean("features.bonemealLogging");
	}
	
	@ConfigurationEntry(path = "features.ipLogging", entryType = EntryType.Boolean_true)
	boolean enableIPLogging(){
		return lp.getConfig().getBoolean("features.ipLogging");
	}
	
	@ConfigurationEntry(path = "features.chatLogging", entryType = EntryType.Boolean_true)
	boolean enableChatLogging(){
		return lp.getConfig().getBoolean("features.chatLogging");
	}
	
	@ConfigurationEntry(path = "features.spawnEggLogging", entryType = EntryType.Boolean_true)
	boolean enableSpawneggLogging(){
		return lp.getConfig().getBoolean("features.spawnEggLogging");
	}
	
	@ConfigurationEntry(path = "features.commandLogging", entryType = EntryType.Boolean_true)
	boolean enableCommandLogging(){
		return lp.getConfig().getBoolean("features.commandLogging");
	}
	
	@ConfigurationEntry(path = "features.deathLogging", entryType = EntryType.Boolean_true)
	boolean enableKillLogging(){
		return lp.getConfig().getBoolean("features.deathLogging");
	}
	
	@ConfigurationEntry(path = "features.gameModeLogging", entryType = EntryType.Boolean_true)
	boolean enableGamemodeLogging(){
		return lp.getConfig().getBoolean("features.gameModeLogging");
	}
	
	@ConfigurationEntry(path = "features.worldSwitchLogging", entryType = EntryType.Boolean_true)
	boolean enableWorldSwitchLogging(){
		return lp.getConfig().getBoolean("features.worldSwitchLogging");
	}
	
	@ConfigurationEntry(path = "general.enableMultithreading", entryType = EntryType.Boolean_true)
	boolean enableMultithreading(){
		return lp.getConfig().getBoolean("general.enableMultithreading");
	}
	
	/**
	 * Writes and saves in one step, so the change persists without a separate save call.
	 */
	void setEnableMultithreading(boolean val){
		lp.getConfig().set("general.enableMultithreading", val);
		lp.saveConfig();
	}

	@ConfigurationEntry(path = "general.autoUpdateCheck", entryType = EntryType.Boolean_true)
	boolean enableAutoUpdateCheck(){
		return lp.getConfig().getBoolean("general.autoUpdateCheck");
	}
	
	@ConfigurationEntry(path = "general.enableStatistics", entryType = EntryType.Boolean_true)
	boolean enableStatistics(){
		return lp.getConfig().getBoolean("general.enableStatistics");
	}
	
	@ConfigurationEntry(path = "autocleaner.enabled", entryType = EntryType.Boolean_false)
	boolean enableAutoCleaner(){
		return lp.getConfig().getBoolean("autocleaner.enabled");
	}
	
	@ConfigurationEntry(path = "autocleaner.hoursToKeep", defaultString = "168", entryType = EntryType.String)
	int autoCleanerHoursToKeep(){
		// Values are stored as strings, so a non-numeric entry makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(lp.getConfig().getString("autocleaner.hoursToKeep"));
	}
	
	@ConfigurationEntry(path = "permissions.handlerToUse", defaultString = "0", entryType = EntryType.String)
	int permissionHandlerToUse(){
		return Integer.parseInt(lp.getConfig().getString("permissions.handlerToUse"));
	}
	
	@ConfigurationEntry(path = "autocleaner.interval", defaultString = "1", entryType = EntryType.String)
	long autoCleanerTicks(){
		// Converts hours to server ticks at 20 ticks per second; the default "1" gives 1*3600*20 =
		// 72000 ticks.
		return Integer.parseInt(lp.getConfig().getString("autocleaner.interval"))*3600*20;
	}
	
	@ConfigurationEntry(path = "general.useAlwaysBuildInLanguage", entryType = EntryType.Boolean_false)
	public boolean alwaysUseBuildInLanguageFile(){
		return lp.getConfig().getBoolean("general.useAlwaysBuildInLanguage");
	}
	
	@ConfigurationEntry(path = "do_not_touch.last_vcode", defaultString = "0", entryType = EntryType.String)
	int lastVCode(){
		return Integer.parseInt(lp.getConfig().getString("do_not_touch.last_vcode"));
	}	
	
	/**
	 * Stored as a string because lastVCode reads it back with getString and Integer.parseInt.
	 */
	void updateLastVCode(){
		FileConfiguration config = lp.getConfig();
		config.set("do_not_touch.last_vcode", String.valueOf(lp.vcode));
		lp.saveConfig();
	}
	
	String[] getCommandLogFilter(){
		// Returns a fresh String array, so callers cannot alter the in-memory filter list through
		// it.
		return Arrays.copyOf(commandlogfilter.toArray(), commandlogfilter.toArray().length, String[].class);
	}
}
