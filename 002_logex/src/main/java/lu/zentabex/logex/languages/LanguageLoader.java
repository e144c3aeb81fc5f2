/*
 * Loads the plugin's message texts in a chosen language and keeps them in two static property sets
 * shared by every instance: p for the active language and d for the bundled English defaults. Each
 * LString constant resolves its text from p, falling back to d. setLanguage picks the source file,
 * downloading a missing or outdated translation into the data folder. It then reloads p, records
 * the choice in the configuration and may notify a registered listener. The constructor loads d
 * before the first setLanguage call, since messages sent during that call resolve through d.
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
	static Properties p;
	static Properties d;
	LanguageLoaderListener l;
	LogEx m;
	private String shortc;
	/**
	 * Set at the end of the constructor, after the first language load, so it points to the most
	 * recently built loader.
	 */
	public static LanguageLoader latestInstance;
	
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
		mobkill_history,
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
		we_no_selection,
		;
		
		@Override
		public String toString(){
			// A key absent from both the active file and the bundled defaults yields null.
			return p.getProperty(this.name(), d.getProperty(this.name()));
		}
	}
	
	public LanguageLoader(LogEx m, String shortc) throws IOException{
		this.m = m;
		p = new Properties();
		d = new Properties();
		// d must be loaded before setLanguage runs, because its messages fall back to d while p is
		// still empty.
		InputStream def = m.getResource("lang.properties");
		d.load(def);
		def.close();
		// Passes notify as false, so construction never calls the listener.
		this.setLanguage(shortc, m.getServer().getConsoleSender(), false);
		latestInstance = this;
	}
	
	public void setLanguage(String shortc, CommandSender sender) throws IOException{
		setLanguage(shortc, sender, true);
	}
	
	public void setLanguage(String shortc, CommandSender sender, boolean notify) throws IOException{
		File langfile = null;
		InputStream pf;
		// When alwaysUseBuildInLanguageFile is true, the bundled lang.properties is read directly
		// and the version refresh below is skipped.
		if(!m.configProvider.alwaysUseBuildInLanguageFile()){
			if(!shortc.equalsIgnoreCase("en")){
				langfile = new File(m.getDataFolder(),
						"lang_"+shortc+".properties");
				// Rejects codes whose file would resolve outside the data folder, then falls back
				// to English through the two-argument overload, which notifies the listener.
				if(!isInDataFolder(langfile)){
					// Messages here resolve through the previously loaded language, or through the
					// English defaults on the first load.
					sender.sendMessage(LString.lang_file_not_available+"...");
					setLanguage("en", sender);
					return;
				}
				if(!langfile.exists()){
					sender.sendMessage(LString.lang_file_not_installed+"...");
					URL url = new URL("http://langrepo.example/dev-repo/LogEx/languagepacks/lang_"+shortc+".properties");
					// Only a 404 counts as missing; otherwise the file is fetched, parsed as
					// properties and stored in the data folder before loading.
					if(!doesUrlExists(url)){
						sender.sendMessage(LString.lang_file_not_available+"...");
						setLanguage("en", sender);
						return;
						
					}else{
						InputStream in = url.openStream();
						Properties buf = new Properties();
						buf.load(in);
						// Properties.store rewrites the file with its own header, so the
						// downloaded layout and comments are not kept.
						FileOutputStream out = new FileOutputStream(langfile);
						buf.store(out, "Language file downloaded using LogEx");
						out.close();
						in.close();
						sender.sendMessage(LString.lang_file_downloaded+"!");
					}
				}
			}else{
				langfile = new File(m.getDataFolder(), "lang.properties");
			}
			pf = new FileInputStream(langfile);
		}else{
			pf = m.getResource("lang.properties");
		}
		// Cleared first so keys of the previous language do not linger; keys missing from the new
		// file resolve through d.
		p.clear();
		p.load(pf);
		pf.close();
		boolean success = true;
		// A file without a vcode counts as version 0, so it is refreshed whenever m.vcode is
		// positive; a non-numeric vcode makes Integer.parseInt throw.
		if(Integer.parseInt(p.getProperty("vcode", "0")) < m.vcode & !m.configProvider.alwaysUseBuildInLanguageFile()){
			sender.sendMessage(LString.lang_file_try_update+"...");
			// English is refreshed from the bundled copy; other languages are downloaded again.
			if(shortc.equals("en")){
				Properties buf = new Properties();
				InputStream bin = m.getResource("lang.properties");
				buf.load(bin);
				FileOutputStream out = new FileOutputStream(new File(m.getDataFolder(), "lang.properties"));
				buf.store(out, "English language file for LogEx");
				out.close();
				bin.close();
			}else{
				URL url = new URL("http://langrepo.example/dev-repo/LogEx/languagepacks/lang_"+shortc+".properties");
				if(doesUrlExists(url)){
					InputStream in = url.openStream();
					Properties buf = new Properties();
					buf.load(in);
					FileOutputStream out = new FileOutputStream(langfile);
					buf.store(out, "Language file downloaded using LogEx");
					out.close();
					// The refresh counts as successful only if the downloaded file's vcode reaches
					// m.vcode; e.g. a file at vcode 5 against an m.vcode of 6 leaves success
					// false.
					success = (Integer.parseInt(buf.getProperty("vcode", "0")) >= m.vcode);
					in.close();
					sender.sendMessage(LString.lang_file_downloaded+"!");
				}else{
					success = false;
				}
			}
			// p is loaded again without clearing, so values from the refreshed file override the
			// old ones and keys it lacks keep the values loaded above.
			pf = new FileInputStream(langfile);
			p.load(pf);
			pf.close();
			if(!success){
				sender.sendMessage("LogEx was unable to get a newer version for your language file!");
				sender.sendMessage("Missed messages will be replaced by english ones...");
			}
		}
		// Set only in memory here; writing it to disk depends on a later save.
		m.getConfig().set("general.language", shortc);
		this.shortc = shortc;
		// The listener runs only when one is set and notify is true.
		if(l != null & notify) l.onLanguageLoaded(sender, this);
	}
	
	public void setListener(LanguageLoaderListener l){
		this.l = l;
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
		// Canonical paths resolve .. and symbolic links, so a code like ../x that leaves the data
		// folder fails; Path.startsWith compares whole name components, and the folder itself is
		// rejected.
		File base = m.getDataFolder().getCanonicalFile();
		File target = file.getCanonicalFile();
		return target.toPath().startsWith(base.toPath()) && !target.equals(base);
	}
	
	private boolean doesUrlExists(URL url) throws IOException{
		HttpURLConnection huc =  (HttpURLConnection) url.openConnection();
		huc.setRequestMethod("GET");
		huc.connect();
		int code = huc.getResponseCode();
		huc.disconnect();
		// Only HTTP 404 reports absence; any other status, including server errors, counts as
		// existing, and connection failures surface as IOException.
		if(code == HttpURLConnection.HTTP_NOT_FOUND){
			return false;
		}else{
			return true;
		}
	}
	
	public interface LanguageLoaderListener{
		public void onLanguageLoaded(CommandSender toNotify, LanguageLoader instance);
	}
}
