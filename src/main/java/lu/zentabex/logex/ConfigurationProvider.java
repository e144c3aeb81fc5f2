/*
 * Builds the plugin's configuration defaults and serves typed reads of the resulting settings. The
 * constructor seeds a YamlConfiguration with fixed entries. It then reflects over this class's own
 * methods and adds one default per @ConfigurationEntry annotation, so each annotated getter
 * declares its own default. That set is installed as the plugin config's defaults. Getters read
 * the live plugin config on every call, while the command-log filter is a list captured once at
 * construction; the two setters write a value and save the config at once.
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

	LogEx plugin;
	YamlConfiguration defaults;
	/**
	 * Command names for the command-log filter; after construction it holds the configured entries
	 * plus exactly one lowercase "login".
	 */
	ArrayList<String> commandlogfilter;

	ConfigurationProvider(final LogEx plugin) {
		this.plugin = plugin;
		this.commandlogfilter = new ArrayList<String>();
		defaults = new YamlConfiguration();

		// Item ids are stored as strings, matching the string-based getters below.
		defaults.set("items.stick", String.valueOf(Material.STICK.getId()));
		defaults.set("items.bone", String.valueOf(Material.BONE.getId()));
		defaults.set("items.feather", String.valueOf(Material.FEATHER.getId()));
		defaults.set("items.arrow", String.valueOf(Material.ARROW.getId()));
		// The list is still empty here, so the default command filter is an empty list.
		defaults.set("filters.commandLogging.commands", this.commandlogfilter);
		defaults.set("general.language", "en");

		// Register the defaults declared by the annotated getters below
		for (final Method method : ConfigurationProvider.class
				.getDeclaredMethods()) {
			if (method.isAnnotationPresent(ConfigurationEntry.class)) {
				final ConfigurationEntry ce = method
						.getAnnotation(ConfigurationEntry.class);
				final String path = ce.path();
				Object value = null;
				// String entries take the annotation's defaultString, Boolean_false maps to false,
				// and every other entry type falls through to true.
				if (ce.entryType() == EntryType.String) {
					value = ce.defaultString();
				} else if (ce.entryType() == EntryType.Boolean_false) {
					value = false;
				} else {
					value = true;
				}
				defaults.set(path, value);
			}
		}

		// Installing the defaults before any read means every annotated key resolves, even when
		// the file on disk lacks it.
		plugin.getConfig().setDefaults(defaults);
		// With copyDefaults on, keys missing from the loaded config take the default values.
		plugin.getConfig().options().copyDefaults(true);

		// Read after the defaults are in place, so a config without this key yields the empty
		// default list rather than null.
		this.commandlogfilter = (ArrayList<String>) plugin.getConfig().get(
				"filters.commandLogging.commands");
		final ArrayList<String> ncf = new ArrayList<String>();

		// Drops every case variant of "login" and appends a single lowercase one, e.g. ["Login",
		// "tp"] becomes ["tp", "login"].
		for (final String s : this.commandlogfilter) {
			if (!s.equalsIgnoreCase("login")) {
				ncf.add(s);
			}
		}

		ncf.add("login");
		this.commandlogfilter = ncf;

	}

	/**
	 * Only the plugin config is reloaded; the command filter list keeps the values captured in the
	 * constructor.
	 */
	void reload() {
		plugin.reloadConfig();
	}

	@ConfigurationEntry(path = "features.blockLogging", entryType = EntryType.Boolean_true)
	boolean enableBlockLogging() {
		return plugin.getConfig().getBoolean("features.blockLogging");
	}

	@ConfigurationEntry(path = "features.bucketLogging", entryType = EntryType.Boolean_true)
	boolean enableBucketLogging() {
		return plugin.getConfig().getBoolean("features.bucketLogging");
	}

	@ConfigurationEntry(path = "features.pickupItemLogging", entryType = EntryType.Boolean_true)
	boolean enableItemPickupLogging() {
		return plugin.getConfig().getBoolean("features.pickupItemLogging");
	}

	@ConfigurationEntry(path = "features.mobKillLogging", entryType = EntryType.Boolean_true)
	boolean enableMobKillLogging() {
		return plugin.getConfig().getBoolean("features.mobKillLogging");
	}

	@ConfigurationEntry(path = "features.worldEditLogging", entryType = EntryType.Boolean_true)
	boolean enableWorldEditLogging() {
		return plugin.getConfig().getBoolean("features.worldEditLogging");
	}
	
	@ConfigurationEntry(path = "features.bonemealLogging", entryType = EntryType.Boolean_true)
	boolean enableBonemealLogging(){
		return plugin.getConfig().getBoolean("features.bonemealLogging");
	}

	@ConfigurationEntry(path = "features.ipLogging", entryType = EntryType.Boolean_true)
	boolean enableIPLogging() {
		return plugin.getConfig().getBoolean("features.ipLogging");
	}

	@ConfigurationEntry(path = "features.chatLogging", entryType = EntryType.Boolean_true)
	boolean enableChatLogging() {
		return plugin.getConfig().getBoolean("features.chatLogging");
	}

	@ConfigurationEntry(path = "features.spawnEggLogging", entryType = EntryType.Boolean_true)
	boolean enableSpawneggLogging() {
		return plugin.getConfig().getBoolean("features.spawnEggLogging");
	}

	@ConfigurationEntry(path = "features.commandLogging", entryType = EntryType.Boolean_true)
	boolean enableCommandLogging() {
		return plugin.getConfig().getBoolean("features.commandLogging");
	}

	@ConfigurationEntry(path = "features.deathLogging", entryType = EntryType.Boolean_true)
	boolean enableKillLogging() {
		return plugin.getConfig().getBoolean("features.deathLogging");
	}

	@ConfigurationEntry(path = "features.gameModeLogging", entryType = EntryType.Boolean_true)
	boolean enableGamemodeLogging() {
		return plugin.getConfig().getBoolean("features.gameModeLogging");
	}

	@ConfigurationEntry(path = "features.worldSwitchLogging", entryType = EntryType.Boolean_true)
	boolean enableWorldSwitchLogging() {
		return plugin.getConfig().getBoolean("features.worldSwitchLogging");
	}

	@ConfigurationEntry(path = "general.enableMultithreading", entryType = EntryType.Boolean_true)
	boolean enableMultithreading() {
		return plugin.getConfig().getBoolean("general.enableMultithreading");
	}

	/**
	 * Saves right away, so the change survives a restart without a separate save call.
	 */
	void setEnableMultithreading(final boolean val) {
		plugin.getConfig().set("general.enableMultithreading", val);
		plugin.saveConfig();
	}

	@ConfigurationEntry(path = "general.autoUpdateCheck", entryType = EntryType.Boolean_true)
	boolean enableAutoUpdateCheck() {
		return plugin.getConfig().getBoolean("general.autoUpdateCheck");
	}

	@ConfigurationEntry(path = "general.enableStatistics", entryType = EntryType.Boolean_true)
	boolean enableStatistics() {
		return plugin.getConfig().getBoolean("general.enableStatistics");
	}

	@ConfigurationEntry(path = "autocleaner.enabled", entryType = EntryType.Boolean_false)
	boolean enableAutoCleaner() {
		return plugin.getConfig().getBoolean("autocleaner.enabled");
	}

	/**
	 * The value is stored as a string, so a non-numeric entry makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	@ConfigurationEntry(path = "autocleaner.hoursToKeep", defaultString = "168", entryType = EntryType.String)
	int autoCleanerHoursToKeep() {
		return Integer.parseInt(plugin.getConfig().getString(
				"autocleaner.hoursToKeep"));
	}

	@ConfigurationEntry(path = "permissions.handlerToUse", defaultString = "0", entryType = EntryType.String)
	int permissionHandlerToUse() {
		return Integer.parseInt(plugin.getConfig().getString(
				"permissions.handlerToUse"));
	}

	// Interval is configured in hours; 72000 ticks make one hour
	@ConfigurationEntry(path = "autocleaner.interval", defaultString = "1", entryType = EntryType.String)
	long autoCleanerTicks() {
		// The hour count is multiplied as an int, e.g. "24" gives 24 * 72000 = 1,728,000 ticks.
		return Integer.parseInt(plugin.getConfig().getString(
				"autocleaner.interval")) * 72000;
	}

	@ConfigurationEntry(path = "general.useAlwaysBuildInLanguage", entryType = EntryType.Boolean_false)
	public boolean alwaysUseBuildInLanguageFile() {
		return plugin.getConfig().getBoolean("general.useAlwaysBuildInLanguage");
	}

	/**
	 * The default of "0" makes a fresh config report version code 0 until updateLastVCode runs.
	 */
	@ConfigurationEntry(path = "do_not_touch.last_vcode", defaultString = "0", entryType = EntryType.String)
	int lastVCode() {
		return Integer.parseInt(plugin.getConfig().getString(
				"do_not_touch.last_vcode"));
	}

	/**
	 * Pairs with lastVCode, which parses the stored string back into an int.
	 */
	void updateLastVCode() {
		// Stores the plugin's version code as a string and saves at once.
		plugin.getConfig().set("do_not_touch.last_vcode",
				"" + plugin.vcode);
		plugin.saveConfig();
	}

	/**
	 * Returns a new String[] copy, so callers cannot change the stored filter list through the
	 * result.
	 */
	String[] getCommandLogFilter() {
		return Arrays.copyOf(this.commandlogfilter.toArray(),
				this.commandlogfilter.toArray().length, String[].class);
	}

}
