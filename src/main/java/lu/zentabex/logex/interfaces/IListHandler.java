package lu.zentabex.logex.interfaces;

import lu.zentabex.logex.enums.LogPermissionLevel;

/**
 * Entries are player names. addToList and removeFromList also return true when nothing changed, so
 * true does not prove the list was modified.
 */
public interface IListHandler
{	
	/**
	 * Checks if given player is allowed to have his modifications logged
	 * 
	 * @param s The name of the player
	 */
	public boolean canLogModifications(String s);
	
	
	/**
	 * Checks if given player is allowed to have his global player-events logged
	 * 
	 * @param s The name of the player
	 */
	public boolean canLogPlayerEvents(String s);
	
	
	/**
	 * Checks if given player is in this list
	 * 
	 * @param s The name of the player
	 */
	public boolean isInList(String s);
	
	
	/**
	 * Adds a player to this list. If the given String is already in this list, true should be returned without any modification
	 * 
	 * @param s The name of the player
	 */
	public boolean addToList(String s, LogPermissionLevel perms);
	
	
	/**
	 * Removes a player from this list. If the given String isn't in this list, true should be returned without any modification
	 * 
	 * @param s The name of the player
	 */
	public boolean removeFromList(String s);
	
	
	/**
	 * Save the data of this list if necessary
	 */
	public void save();
	
	
	/**
	 * Load the data of this list from the file if necessary
	 */
	public void load();
}
