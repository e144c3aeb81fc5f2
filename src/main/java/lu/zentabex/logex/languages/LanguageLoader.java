/*
 * Loads translated message strings into two static Properties tables and exposes them through the
 * LString keys. The constructor reads the bundled English file as the fallback table. setLanguage
 * then fills the active table from a data-folder file, downloading a missing or outdated
 * non-English file from a fixed repository URL, or reads the bundled resource when the config
 * forces it. Because both tables are static, every LString lookup reflects the most recently
 * loaded language. setLanguage consults the plugin's configProvider, so that provider must exist
 * before a loader is built.
 */
package lu.zentabex.logex.languages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import lu.zentabex.logex.LogEx;

import org.bukkit.command.CommandSender;

public final class LanguageLoader {

	//@formatter:off
	public static enum LString {
		database_cleared_successfully,
		helppage_nbr,
		herobrine_logged_in_as,
		herobrine_spawned_that_at,
		error_watch_console,
		upgrade_success,
		upgrading_file,
		author,
		logex_loaded,
		data_loaded_successfully,
		data_convertation_successfull, 
		destroyed_by, 
		emptied_by, 
		placed_by, 
		no_matches, 
		unknown_relation_with, 
		block_changes, 
		on, 
		filled_by, pickedup_by, 
		modification_data_could_were_not_found, 
		language_name, 
		logex_will_be_shutdown, 
		language_changed_to, 
		logex_shutdown, 
		logex_will_be_loaded, 
		moving_to_new_location, 
		moving_successfull, 
		error_intro, 
		update_found_1, 
		update_found_1a, 
		update_found_2, 
		how_to_get_commands, 
		starting_self_check, 
		is_enabled, 
		is_disabled, 
		is_readable, 
		is_unreadable, 
		is_writeable, 
		is_unwriteable, 
		self_check_finished_1, 
		self_check_finished_2, 
		lang_file_not_installed,
		lang_file_downloaded,
		lang_file_not_available,
		lang_file_try_update,
		db_reload_success,
		no_results_found_suggestions,
		player_killed_by,
		player_switched_from_to,
		feature_disabled_warning,
		statistics,
		most_modified_world,
		highest_destructor,
		highest_builder,
		cleaning_databases,
		databases_cleaned_wc,
		cleaning_error,
		material_count_placed,
		material_count_breaked,
		world_edited,
		statistics_we,
		error_on_line,
		unknown_player,
		unknown_world,
		build_count, 
		destroy_count, 
		coordinates, player_must_be_online, murder_history, chat_history, spawnegg_history, mobkill_history, login_history, command_history, gamemode_history, world_switch_history, q_toggled_on, q_toggled_off, position_xyz, data_could_not_be_loaded, obj_name, obj_seed, obj_ticks, superpickaxed_by, statistics_disabled, modification_db, player_db, usage_db, rollback_error, rollback_completed, saved_at, bonemealed_by, grown_through_bonemeal_by, blocks_restored, only_for_mcv, mob_killed_at, ore_results, ore_results_hours, hit, modification_logging_disabled_for, pe_logging_disabled_for, we_no_selection;
		
		/**
		 * Looks the key up in the active language first and falls back to the bundled English
		 * value; it yields null only if neither table has the key.
		 */
		public String toString(){
			return properties.getProperty(this.name(), defaultProperties.getProperty(this.name()));
		}
	}
	//@formatter:on

	public static interface LanguageLoaderListener {

		public void onLanguageLoaded(CommandSender sender,
				LanguageLoader languageInstance);

	}

	/**
	 * Shared by all instances and by LString; each new loader replaces both tables.
	 */
	static Properties properties;
	static Properties defaultProperties;
	LanguageLoaderListener listener;

	LogEx plugin;

	/**
	 * Assigned only after the first setLanguage call returns, so it never points at a loader whose
	 * language failed to load.
	 */
	public static LanguageLoader latestInstance;

	private String shortc;

	public LanguageLoader(final LogEx plugin, final String shortc)
			throws IOException {
		this.plugin = plugin;
		properties = new Properties();
		defaultProperties = new Properties();

		{
			// The bundled English resource is the fallback for any key the chosen language lacks.
			InputStream def = plugin.getResource("lang.properties");
			defaultProperties.load(def);
			def.close();
		}

		// Passes notify as false; the listener is still unset at this point anyway.
		setLanguage(shortc, plugin.getServer().getConsoleSender(), false);
		latestInstance = this;
	}

	public void setLanguage(String shortc, CommandSender sender)
			throws IOException {
		setLanguage(shortc, sender, true);
	}

	public void setLanguage(String shortc, CommandSender sender, boolean notify)
			throws IOException {

		// Stays null when the built-in file is forced; the update block below needs that flag off,
		// so it never opens a null file.
		File langfile = null;
		InputStream pf;

		if (!this.plugin.configProvider.alwaysUseBuildInLanguageFile()) {
			if (shortc.equalsIgnoreCase("en")) {
				langfile = new File(this.plugin.getDataFolder(),
						"lang.properties");
			} else {
				langfile = new File(this.plugin.getDataFolder(), "lang_"
						+ shortc + ".properties");
				// Requires the resolved file to sit directly in the data folder, e.g. "de" gives
				// lang_de.properties there and passes, while a code containing a path separator
				// resolves elsewhere and falls back to English.
				if (!isInDataFolder(langfile)) {
					sender.sendMessage(LString.lang_file_not_available
							+ "...");
					// Uses the two-argument overload, so this fallback notifies the listener even
					// when the caller passed notify as false.
					this.setLanguage("en", sender);
					return;
				}
				if (langfile.exists() == false) {
					sender.sendMessage(LString.lang_file_not_installed + "...");
					URL url = new URL(
							"http://lang-repo.example/dev-repo/LogEx/languagepacks/lang_"
									+ shortc + ".properties");
					if (!doesUrlExists(url)) {
						sender.sendMessage(LString.lang_file_not_available
								+ "...");
						this.setLanguage("en", sender);
						return;
					}
					InputStream in = url.openStream();
					Properties buf = new Properties();
					// The download is parsed and re-stored through Properties, so the saved file
					// gets the given comment header.
					buf.load(in);
					FileOutputStream lout = new FileOutputStream(langfile);
					buf.store(lout,
							"Language file downloaded using LogEx");
					lout.close();
					in.close();
					sender.sendMessage(LString.lang_file_downloaded + "!");
				}
			}
			pf = new FileInputStream(langfile);
		} else {
			pf = plugin.getResource("lang.properties");
		}

		// The table is cleared first, so keys absent from the new file fall back to English
		// instead of keeping the previous language's values.
		properties.clear();
		properties.load(pf);
		pf.close();

		// Language files below the plugin's version code are outdated
		if ((Integer.parseInt(properties.getProperty("vcode", "0")) < plugin.vcode)
				& !this.plugin.configProvider.alwaysUseBuildInLanguageFile()) {
			sender.sendMessage(LString.lang_file_try_update + "...");
			boolean success = true;
			// For English, the data-folder copy is refreshed from the bundled resource instead of
			// being downloaded.
			if (shortc.equals("en")) {
				{
					Properties buf = new Properties();
					InputStream bin = plugin.getResource("lang.properties");
					buf.load(bin);
					FileOutputStream eout = new FileOutputStream(new File(plugin
							.getDataFolder(), "lang.properties"));
					buf.store(eout,
							"English language file for LogEx");
					eout.close();
					bin.close();
				}
			} else {
				URL url = new URL(
						"http://lang-repo.example/dev-repo/LogEx/languagepacks/lang_"
								+ shortc + ".properties");
				if (doesUrlExists(url)) {
					InputStream in = url.openStream();
					Properties buf = new Properties();
					buf.load(in);
					FileOutputStream lout = new FileOutputStream(langfile);
					buf.store(lout,
							"Language file downloaded using LogEx");
					lout.close();
					// The downloaded file is saved even when its vcode is still below the
					// plugin's; only the warning flag changes.
					if (Integer
							.parseInt(buf.getProperty("vcode", "0")) < plugin.vcode) {
						success = false;
					}
					in.close();
					sender.sendMessage(LString.lang_file_downloaded + "!");
				} else {
					success = false;
				}
			}
			// Loaded on top of the table without clearing, so refreshed values overwrite earlier
			// ones and keys only in the older file remain.
			pf = new FileInputStream(langfile);
			properties.load(pf);
			pf.close();

			if (success == false) {
				sender.sendMessage("LogEx was unable to get a newer version for your language file!");
				sender.sendMessage("Missed messages will be replaced by english ones...");
			}
		}
		// Updates only the in-memory config; nothing here saves it to disk.
		plugin.getConfig().set("general.language", shortc);
		this.shortc = shortc;
		if ((listener != null) && notify) {
			listener.onLanguageLoaded(sender, this);
		}
	}

	public void setListener(LanguageLoaderListener listener) {
		this.listener = listener;
	}

	public String getShortcut() {
		return this.shortc;
	}

	public String getAuthor() {
		return LString.author.toString();
	}

	public String getName() {
		return LString.language_name.toString();
	}

	private boolean isInDataFolder(File file) throws IOException {
		File base = this.plugin.getDataFolder().getCanonicalFile();
		// Canonical paths resolve "..", ".", and links before the parent is compared with the data
		// folder.
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(base);
	}

	private boolean doesUrlExists(URL url) throws IOException {
		// Opens a separate GET request only to read the status; the body is fetched again later
		// through openStream.
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		huc.setRequestMethod("GET");
		huc.connect();
		int code = huc.getResponseCode();
		huc.disconnect();
		// Only a 404 counts as missing, so any other status, including server errors, reports the
		// file as available.
		if (code == HttpURLConnection.HTTP_NOT_FOUND) {
			return false;
		}
		return true;
	}

}
