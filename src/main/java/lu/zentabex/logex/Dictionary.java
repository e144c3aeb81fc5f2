/*
 * Gives world and player names small integer ids so that log records can store numbers, and keeps
 * both mappings in dictionary.ini as properties keyed "w<id>" and "p<id>". load() must run before
 * any lookup, because it creates both maps. getWorldID and getPlayerID add new names only in
 * memory, so save() is needed to keep them. The constructor stores itself in latestInstance, which
 * LDatabase reads statically.
 */
package lu.zentabex.logex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import lu.zentabex.logex.languages.LanguageLoader;

public final class Dictionary {

	LogEx lp;

	File dataFile;

	HashMap<Integer, String> worldDictionary, playerDictionary;

	public static Dictionary latestInstance = null;

	Dictionary(LogEx lp){
		this.lp = lp;
		dataFile = new File(lp.getDataFolder(), "dictionary.ini");
		latestInstance = this;
	}

	void load() throws FileNotFoundException, IOException{
		playerDictionary = new HashMap<Integer, String>();
		worldDictionary = new HashMap<Integer, String>();

		Properties props = new Properties();

		if(dataFile.exists()){
			FileInputStream in = new FileInputStream(dataFile);
			props.load(in);
			in.close();
			Enumeration<Object> keys = props.keys();
			while(keys.hasMoreElements()){
				String key = keys.nextElement().toString();
				// The first character picks the map and the rest is the id, so "p12" goes under
				// player id 12. Keys with any other prefix are skipped, and a non-numeric id
				// throws out of load.
				String prefix = key.subSequence(0, 1).toString();
				String idString = key.substring(1);
				if(prefix.equalsIgnoreCase("w")){
					worldDictionary.put(Integer.parseInt(idString), props.getProperty(key, ""));
				}else if(prefix.equalsIgnoreCase("p")){
					playerDictionary.put(Integer.parseInt(idString), props.getProperty(key, ""));
				}
			}
		}
	}

	void save() throws IOException{
		if(!dataFile.exists()){
			dataFile.createNewFile();
		}

		Properties props = new Properties();
		for(Map.Entry<Integer, String> e : playerDictionary.entrySet()){
			props.setProperty("p" + e.getKey(), e.getValue());
		}
		for(Map.Entry<Integer, String> e : worldDictionary.entrySet()){
			props.setProperty("w" + e.getKey(), e.getValue());
		}

		// The file is rewritten whole, so afterwards it holds exactly the current maps.
		FileOutputStream out = new FileOutputStream(dataFile);
		props.store(out, "World and player dictionary for LogEx");
		out.close();
	}

	int getFreeWorldId(){
		// Returns the lowest unused id: with 0, 1 and 3 taken, it returns 2. The loop ends only
		// when cnt overflows to a negative value, which yields -1.
		for(int cnt = 0; cnt >= 0; cnt++){
			if(worldDictionary.get(cnt) == null){
				return cnt;
			}
		}
		return -1;
	}

	/**
	 * Returns the id of a world, generates one if needed
	 * @param name World name
	 * @return World ID
	 */
	public int getWorldID(String name){
		// Names match case-insensitively, so "World" and "world" share one id. The scan is linear
		// over all entries.
		for(Map.Entry<Integer, String> e : worldDictionary.entrySet()){
			if(e.getValue().equalsIgnoreCase(name)){
				return e.getKey();
			}
		}
		int freeId = getFreeWorldId();
		worldDictionary.put(freeId, name);
		return freeId;
	}

	/**
	 * Returns the name of a world
	 * @param id World ID
	 * @return World Name
	 */
	public String getWorldName(int id){
		// An unknown id yields the unknown_world language string instead of null.
		if(worldDictionary.get(id) != null)
			return worldDictionary.get(id);
		else
			return LanguageLoader.LString.unknown_world.toString();
	}

	int getFreePlayerId(){
		for(int cnt = 0; cnt >= 0; cnt++){
			if(playerDictionary.get(cnt) == null){
				return cnt;
			}
		}
		return -1;
	}

	/**
	 * Returns the id of a player, generates one if needed
	 * @param name Player name
	 * @return Player ID
	 */
	public int getPlayerID(String name){
		for(Map.Entry<Integer, String> e : playerDictionary.entrySet()){
			if(e.getValue().equalsIgnoreCase(name)){
				return e.getKey();
			}
		}
		int freeId = getFreePlayerId();
		playerDictionary.put(freeId, name);
		return freeId;
	}

	/**
	 * Returns the name of a player
	 * @param id Player ID
	 * @return Player name
	 */
	public String getPlayerName(int id){
		if(playerDictionary.get(id) != null)
			return playerDictionary.get(id);
		else
			return LanguageLoader.LString.unknown_player.toString();
	}
}
