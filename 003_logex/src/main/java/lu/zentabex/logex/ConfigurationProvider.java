/*
 * Builds the plugin's default configuration and offers typed getters over lp.getConfig(). The
 * constructor first sets a few fixed defaults: four item ids stored as strings, an empty command
 * filter list and the language "en". It then walks this class's own methods by reflection and adds
 * one default for each method that carries @ConfigurationEntry, so a new annotated getter gets its
 * default without further code. The getters read the live config on every call, while the command
 * filter is computed once, at the end of the constructor.
 */
package lu.zentabex.logex;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import lu.zentabex.logex.annotations.ConfigurationEntry;
import lu.zentabex.logex.enums.EntryType;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigurationProvider {

	LogEx lp;
	
	YamlConfiguration defaults;
	ArrayList<String> commandlogfilter;
	
	ConfigurationProvider(LogEx lp){
		this.lp = lp;
		commandlogfilter = new ArrayList<String>();
		defaults = new YamlConfiguration();
		defaults.set("items.stick", String.valueOf(Material.STICK.getId()));
		defaults.set("items.bone", String.valueOf(Material.BONE.getId()));
		defaults.set("items.feather", String.valueOf(Material.FEATHER.getId()));
		defaults.set("items.arrow", String.valueOf(Material.ARROW.getId()));
		defaults.set("filters.commandLogging.commands", commandlogfilter);
		defaults.set("general.language", "en");
		
		// getDeclaredMethods also returns the public annotated getter. Order does not matter here,
		// because every annotation names a different path.
		for(Method m : ConfigurationProvider.class.getDeclaredMethods()){
			if(m.isAnnotationPresent(ConfigurationEntry.class)){
				ConfigurationEntry ce = m.getAnnotation(ConfigurationEntry.class);
				String path = ce.path();
				Object value = null;
				// String entries take defaultString and Boolean_false gives false. Any other entry
				// type defaults to true.
				if(ce.entryType() == EntryType.String){
					value = ce.defaultString();
				}else if(ce.entryType() == EntryType.Boolean_false){
					value = false;
				}else{
					value = true;
				}
				defaults.set(path, value);
			}
		}
		
		// Every default must be set before this point. copyDefaults(true) makes keys that are
		// absent from the file take these values.
		lp.getConfig().setDefaults(defaults);
		lp.getConfig().options().copyDefaults(true);
		
		// Reads the list back through the config, so a list the user has edited replaces the empty
		// default.
		commandlogfilter = (ArrayList<String>) lp.getConfig().get("filters.commandLogging.commands");
		// Every entry equal to "login", in any case, is dropped, and one lowercase "login" is
		// appended last. For example, [Login, tp] becomes [tp, login].
		ArrayList<String> newFilter = new ArrayList<String>();
		for(String s : commandlogfilter){
			if(!s.equalsIgnoreCase("login")){
				newFilter.add(s);
			}
		}
		newFilter.add("login");
		commandlogfilter = newFilter;
	}
	
	/**
	 * Only rereads the file. The command filter built in the constructor is not rebuilt here.
	 */
	void reload(){
		lp.reloadConfig();
	}
	
	@ConfigurationEntry(path="features.blockLogging", entryType=EntryType.Boolean_true)
	boolean enableBlockLogging(){
		return lp.getConfig().getBoolean("features.blockLogging");
	}
	
	@ConfigurationEntry(path="features.bucketLogging", entryType=EntryType.Boolean_true)
	boolean enableBucketLogging(){
		return lp.getConfig().getBoolean("features.bucketLogging");
	}
	
	@ConfigurationEntry(path="features.pickupItemLogging", entryType=EntryType.Boolean_true)
	boolean enableItemPickupLogging(){
		return lp.getConfig().getBoolean("features.pickupItemLogging");
	}
	
	@ConfigurationEntry(path="features.mobKillLogging", entryType=EntryType.Boolean_true)
	boolean enableMobKillLogging(){
		return lp.getConfig().getBoolean("features.mobKillLogging");
	}
	
	@ConfigurationEntry(path="features.worldEditLogging", entryType=EntryType.Boolean_true)
	boolean enableWorldEditLogging(){
		return lp.getConfig().getBoolean("features.worldEditLogging");
	}
	
	@ConfigurationEntry(path="features.bonemealLogging", entryType=EntryType.Boolean_true)
	boolean enableBonemealLogging(){
		return lp.getConfig().getBoolean("features.bonemealLogging");
	}
	
	@ConfigurationEntry(path="features.ipLogging", entryType=EntryType.Boolean_true)
	boolean enableIPLogging(){
		return lp.getConfig().getBoolean("features.ipLogging");
	}
	
	@ConfigurationEntry(path="features.chatLogging", entryType=EntryType.Boolean_true)
	boolean enableChatLogging(){
		return lp.getConfig().getBoolean("features.chatLogging");
	}
	
	@ConfigurationEntry(path="features.spawnEggLogging", entryType=EntryType.Boolean_true)
	boolean enableSpawneggLogging(){
		return lp.getConfig().getBoolean("features.spawnEggLogging");
	}
	
	@ConfigurationEntry(path="features.commandLogging", entryType=EntryType.Boolean_true)
	boolean enableCommandLogging(){
		return lp.getConfig().getBoolean("features.commandLogging");
	}
	
	@ConfigurationEntry(path="features.deathLogging", entryType=EntryType.Boolean_true)
	boolean enableKillLogging(){
		return lp.getConfig().getBoolean("features.deathLogging");
	}
	
	@ConfigurationEntry(path="features.gameModeLogging", entryType=EntryType.Boolean_true)
	boolean enableGamemodeLogging(){
		return lp.getConfig().getBoolean("features.gameModeLogging");
	}
	
	@ConfigurationEntry(path="features.worldSwitchLogging", entryType=EntryType.Boolean_true)
	boolean enableWorldSwitchLogging(){
		return lp.getConfig().getBoolean("features.worldSwitchLogging");
	}
	
	@ConfigurationEntry(path="general.enableMultithreading", entryType=EntryType.Boolean_true)
	boolean enableMultithreading(){
		return lp.getConfig().getBoolean("general.enableMultithreading");
	}
	
	void setEnableMultithreading(boolean val){
		lp.getConfig().set("general.enableMultithreading", val);
		lp.saveConfig();
	}
	
	@ConfigurationEntry(path="general.autoUpdateCheck", entryType=EntryType.Boolean_true)
	boolean enableAutoUpdateCheck(){
		return lp.getConfig().getBoolean("general.autoUpdateCheck");
	}
	
	@ConfigurationEntry(path="general.enableStatistics", entryType=EntryType.Boolean_true)
	boolean enableStatistics(){
		return lp.getConfig().getBoolean("general.enableStatistics");
	}
	
	@ConfigurationEntry(path="autocleaner.enabled", entryType=EntryType.Boolean_false)
	boolean enableAutoCleaner(){
		return lp.getConfig().getBoolean("autocleaner.enabled");
	}
	
	@ConfigurationEntry(path = "autocleaner.hoursToKeep", defaultString = "168", entryType = EntryType.String)
	int autoCleanerHoursToKeep(){
		// String-typed entries are parsed on each read. A value that is not an integer throws
		// NumberFormatException to the caller.
		return Integer.parseInt(lp.getConfig().getString("autocleaner.hoursToKeep"));
	}
	
	@ConfigurationEntry(path = "permissions.handlerToUse", defaultString = "0", entryType = EntryType.String)
	int permissionHandlerToUse(){
		return Integer.parseInt(lp.getConfig().getString("permissions.handlerToUse"));
	}
	
	@ConfigurationEntry(path = "autocleaner.interval", defaultString = "1", entryType = EntryType.String)
	long autoCleanerTicks(){
		// Multiplies the configured interval by 72000 (20*60*60). The default "1" gives 72000.
		return 20*60*60 * Integer.parseInt(lp.getConfig().getString("autocleaner.interval"));
	}
	
	@ConfigurationEntry(path = "general.useAlwaysBuildInLanguage", entryType = EntryType.Boolean_false)
	public boolean alwaysUseBuildInLanguageFile(){
		return lp.getConfig().getBoolean("general.useAlwaysBuildInLanguage");
	}
	
	@ConfigurationEntry(path="do_not_touch.last_vcode", defaultString="0", entryType=EntryType.String)
	int lastVCode(){
		return Integer.parseInt(lp.getConfig().getString("do_not_touch.last_vcode"));
	}
	
	void updateLastVCode(){
		// Stores the fixed value 19 as a string, the form that lastVCode parses, and saves the
		// config at once.
		lp.getConfig().set("do_not_touch.last_vcode", String.valueOf(19));
		lp.saveConfig();
	}
	
	String[] getCommandLogFilter(){
		// Returns a new array, so callers cannot change the stored list through it.
		return Arrays.copyOf(commandlogfilter.toArray(), commandlogfilter.toArray().length, String[].class);
	}
}
