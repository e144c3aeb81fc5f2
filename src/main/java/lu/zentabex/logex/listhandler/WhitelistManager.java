/*
 * Keeps a case-insensitive map from player name to LogPermissionLevel and logs only listed
 * players; anyone absent is logged for nothing. Names are lowercased on every access. save and
 * load mirror the map to whitelist.yml in the LogEx database folder, with each level saved as its
 * number in string form.
 */
package lu.zentabex.logex.listhandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lu.zentabex.logex.enums.LFile;
import lu.zentabex.logex.enums.LogPermissionLevel;
import lu.zentabex.logex.interfaces.IListHandler;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public final class WhitelistManager implements IListHandler {

	private File whitelistFile = new File(LFile.logex_database_folder.getFile(), "whitelist.yml");
	private Map<String, LogPermissionLevel> list = new HashMap<String, LogPermissionLevel>();
	private FileConfiguration config;
	
	@Override
	public boolean canLogModifications(String player) {
		// Level 0 or 1 allows modification logging; any other level, such as 2, does not.
		if(!list.containsKey(player.toLowerCase())){
			return false;
		}
		int level = list.get(player.toLowerCase()).getValue();
		if(level == 0 | level == 1){
			return true;
		}
		return false;
	}

	@Override
	public boolean canLogPlayerEvents(String player) {
		// Level 0 or 2 allows player-event logging, so 0 covers both kinds and 2 covers only
		// player events.
		if(!list.containsKey(player.toLowerCase())){
			return false;
		}
		int level = list.get(player.toLowerCase()).getValue();
		if(level == 0 | level == 2){
			return true;
		}
		return false;
	}

	@Override
	public boolean addToList(String player, LogPermissionLevel level) {
		// A name already listed keeps its existing level. Both add and remove report true whether
		// or not the map changed.
		if(list.containsKey(player.toLowerCase())){
			return true;
		}
		list.put(player.toLowerCase(), level);
		return true;
	}

	@Override
	public boolean removeFromList(String player) {
		if(!list.containsKey(player.toLowerCase())){
			return true;
		}
		list.remove(player.toLowerCase());
		return true;
	}

	@Override
	public boolean isInList(String player) {
		if(list.containsKey(player.toLowerCase())){
			return true;
		}
		return false;
	}

	@Override
	public void save() {
		try{
			// Deleting and recreating the file leaves only the current map entries, so removed
			// players do not linger in it.
			if(whitelistFile.exists()){
				whitelistFile.delete();
			}
			whitelistFile.createNewFile();
			config = YamlConfiguration.loadConfiguration(whitelistFile);
			for(Map.Entry<String, LogPermissionLevel> e : list.entrySet()){
				config.set(e.getKey().toLowerCase(), String.valueOf(e.getValue().getValue()));
			}
			config.save(whitelistFile);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	@Override
	public void load() {
		try{
			if(!whitelistFile.exists()){
				whitelistFile.createNewFile();
			}
			config = YamlConfiguration.loadConfiguration(whitelistFile);
			// Entries are added without clearing the map first, so names already in memory but
			// absent from the file stay listed.
			for(Map.Entry<String, Object> entry : config.getValues(false).entrySet()){
				// levels are saved as strings, so parse them back
				list.put(entry.getKey().toLowerCase(), LogPermissionLevel.getByValue(Integer.parseInt(entry.getValue().toString())));
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

}
