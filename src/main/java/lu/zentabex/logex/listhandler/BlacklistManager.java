/*
 * Keeps a case-insensitive map from player name to LogPermissionLevel and excludes listed players
 * from logging; unlisted players are logged for everything. Names are lowercased on every access.
 * save and load mirror the map to blacklist.yml in the LogEx database folder, with each level
 * stored as its numeric value in string form.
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

public class BlacklistManager implements IListHandler {

	private File blacklistFile = new File(LFile.logex_database_folder.getFile(), "blacklist.yml");
	private Map<String, LogPermissionLevel> list = new HashMap<String, LogPermissionLevel>();
	private FileConfiguration config;
	
	@Override
	public boolean canLogModifications(String player) {
		// Level 0 or 1 blocks modification logging; any other level, such as 2, allows it.
		if(!list.containsKey(player.toLowerCase())){
			return true;
		}
		int level = list.get(player.toLowerCase()).getValue();
		if(level == 0 | level == 1){
			return false;
		}
		return true;
	}

	@Override
	public boolean canLogPlayerEvents(String player) {
		// Level 0 or 2 blocks player-event logging, so 0 blocks both kinds and 1 blocks only
		// modifications.
		if(!list.containsKey(player.toLowerCase())){
			return true;
		}
		int level = list.get(player.toLowerCase()).getValue();
		if(level == 0 | level == 2){
			return false;
		}
		return true;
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
			if(blacklistFile.exists()){
				blacklistFile.delete();
			}
			blacklistFile.createNewFile();
			config = YamlConfiguration.loadConfiguration(blacklistFile);
			for(Map.Entry<String, LogPermissionLevel> e : list.entrySet()){
				config.set(e.getKey().toLowerCase(), String.valueOf(e.getValue().getValue()));
			}
			config.save(blacklistFile);
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	@Override
	public void load() {
		try{
			if(!blacklistFile.exists()){
				blacklistFile.createNewFile();
			}
			config = YamlConfiguration.loadConfiguration(blacklistFile);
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
