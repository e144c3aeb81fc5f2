/*
 * Loads localized message strings for LogEx and exposes them through the LString keys. The
 * constructor reads the bundled lang.properties into a static defaults table. setLanguage then
 * fills a second static table from a data-folder file, downloading the file first if it is missing
 * and refreshing it when its vcode is below 19. Each LString looks itself up in the loaded table
 * and falls back to the bundled default. A registered listener is told once a language has been
 * applied.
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

	/**
	 * Each constant's name is the property key looked up in the language files.
	 */
	public enum LString{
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
		filled_by,
		pickedup_by,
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
		coordinates,
		player_must_be_online,
		murder_history,
		chat_history,
		spawnegg_history,
		login_history,
		command_history,
		gamemode_history,
		world_switch_history,
		q_toggled_on,
		q_toggled_off,
		position_xyz,
		data_could_not_be_loaded,
		obj_name,
		obj_seed,
		obj_ticks,
		superpickaxed_by,
		statistics_disabled,
		modification_db,
		player_db,
		usage_db,
		rollback_error,
		rollback_completed,
		saved_at,
		bonemealed_by,
		grown_through_bonemeal_by,
		blocks_restored,
		only_for_mcv,
		mob_killed_at,
		ore_results,
		ore_results_hours,
		hit,
		modification_logging_disabled_for,
		pe_logging_disabled_for,
		we_no_selection;
		
		@Override
		public String toString(){
			return properties.getProperty(name(), defaults.getProperty(name()));
		}
	}
	
	/**
	 * Active language entries, shared by all instances; setLanguage clears and reloads this table.
	 */
	static Properties properties;
	/**
	 * Bundled English entries used whenever a key is missing from properties.
	 */
	static Properties defaults;
	LanguageLoaderListener listener;
	LogEx plugin;
	/**
	 * Set at the end of the constructor, so it points at the most recently built loader.
	 */
	public static LanguageLoader latestInstance;
	/**
	 * Language code last applied by setLanguage.
	 */
	private String shortc;
	
	public LanguageLoader(LogEx plug, String language) throws IOException{
		plugin = plug;
		properties = new Properties();
		defaults = new Properties();
		// Defaults must be loaded before setLanguage, because the messages it sends are LString
		// values that fall back to them.
		InputStream def = plug.getResource("lang.properties");
		defaults.load(def);
		def.close();
		// The startup load passes false, so the listener is not notified.
		setLanguage(language, plug.getServer().getConsoleSender(), false);		
		latestInstance = this;
	}
	
	public void setLanguage(String shortc, CommandSender sender) throws IOException{
		setLanguage(shortc, sender, true);
	}
	
	/**
	 * Resolves the file for the code, loads it into properties, updates it if outdated, then
	 * records the code. For any code but en, an unavailable file falls back to en through the
	 * two-argument overload, which notifies the listener even when notify was false.
	 */
	public void setLanguage(String shortc, CommandSender sender, boolean notify) throws IOException{
		File langfile = null;
		InputStream in = null;
		// When the built-in file is forced, the data folder, downloads and the update step are all
		// skipped.
		if(!plugin.configProvider.alwaysUseBuildInLanguageFile()){
			// English reads lang.properties from the data folder with no existence or download
			// check.
			if(shortc.equalsIgnoreCase("en")){
				langfile = new File(plugin.getDataFolder(), "lang.properties");
			}else{
				langfile = new File(plugin.getDataFolder(), "lang_" + shortc + ".properties");
				// A code that resolves outside the data folder, for example one containing ../, is
				// treated as unavailable.
				if(!isInDataFolder(langfile)){
					//Language isn't available
					sender.sendMessage(LString.lang_file_not_available + "...");
					setLanguage("en", sender);
					return;
				}
				// A missing file is fetched from the language pack server, re-stored through
				// Properties and written into the data folder.
				if(!langfile.exists()){
					sender.sendMessage(LString.lang_file_not_installed + "...");
					URL url = new URL("http://langpacks.example/dev-repo/LogEx/languagepacks/lang_" + shortc + ".properties");
					if(doesUrlExists(url)){
						in = url.openStream();
						Properties buf = new Properties();
						buf.load(in);
						FileOutputStream out = new FileOutputStream(langfile);
						buf.store(out, "Language file downloaded using LogEx");
						out.close();
						in.close();
						sender.sendMessage(LString.lang_file_downloaded + "!");
					}else{
						//Language isn't available
						sender.sendMessage(LString.lang_file_not_available + "...");
						setLanguage("en", sender);
						return;
					}
				}
			}
			in = new FileInputStream(langfile);
		}else{
			in = plugin.getResource("lang.properties");
		}
		// Clearing first keeps entries of a previously loaded language from leaking into this one.
		properties.clear();
		properties.load(in);
		in.close();
		// A file without vcode counts as version 0. Any value below 19 triggers an update: vcode
		// 18 does, vcode 19 does not.
		int vcode = Integer.parseInt(properties.getProperty("vcode", "0"));
		if(vcode < 19 & !plugin.configProvider.alwaysUseBuildInLanguageFile()){
			sender.sendMessage(LString.lang_file_try_update + "...");
			boolean success = true;
			// English is refreshed by overwriting the data-folder copy with the bundled one.
			if(shortc.equals("en")){
				Properties buf = new Properties();
				InputStream bin = plugin.getResource("lang.properties");
				buf.load(bin);
				FileOutputStream out = new FileOutputStream(new File(plugin.getDataFolder(), "lang.properties"));
				buf.store(out, "English language file for LogEx");
				out.close();
				bin.close();
			}else{
				URL url = new URL("http://langpacks.example/dev-repo/LogEx/languagepacks/lang_" + shortc + ".properties");
				if(doesUrlExists(url)){
					InputStream download = url.openStream();
					Properties buf = new Properties();
					buf.load(download);
					download.close();
					FileOutputStream out = new FileOutputStream(langfile);
					buf.store(out, "Language file downloaded using LogEx");
					out.close();
					// A downloaded file still below 19 is kept but reported as unsuccessful.
					if(Integer.parseInt(buf.getProperty("vcode", "0")) < 19){
						success = false;
					}
					sender.sendMessage(LString.lang_file_downloaded + "!");
				}else{
					success = false;
				}
			}
			in = new FileInputStream(langfile);
			// Reloads the rewritten file over the current entries without clearing, so keys found
			// only in the older file remain.
			properties.load(in);
			in.close();
			if(!success){
				sender.sendMessage("LogEx was unable to get a newer version for your language file!");
				sender.sendMessage("Missed messages will be replaced by english ones...");
			}
		}
		// Records the chosen code under general.language in the plugin configuration.
		plugin.getConfig().set("general.language", shortc);
		this.shortc = shortc;
		// The listener runs only when one is set and notify is true.
		if(listener != null & notify == true){
			listener.onLanguageLoaded(sender, this);
		}
	}
	
	public void setListener(LanguageLoaderListener list){
		listener = list;
	}
	
	public String getShortcut(){
		return shortc;
	}
	
	public String getAuthor(){
		return LString.author.toString();
	}
	
	public String getName(){
		return LString.language_name.toString();
	}
	
	private boolean isInDataFolder(File file) throws IOException{
		File parent = file.getCanonicalFile().getParentFile();
		return parent != null && parent.equals(plugin.getDataFolder().getCanonicalFile());
	}
	
	/**
	 * Issues a GET and treats only HTTP 404 as missing; any other status, such as 500 or a
	 * redirect, counts as present.
	 */
	private boolean doesUrlExists(URL url) throws IOException{
		HttpURLConnection huc = (HttpURLConnection) url.openConnection();
		huc.setRequestMethod("GET");
		huc.connect();
		int code = huc.getResponseCode();
		if(code == HttpURLConnection.HTTP_NOT_FOUND){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Callback told which sender triggered a language change and which loader applied it.
	 */
	public interface LanguageLoaderListener{
		public void onLanguageLoaded(CommandSender invoker, LanguageLoader probe);
	}
	
}
