/*
 * Permits logging for every player and keeps no state. Both checks, isInList and addToList return
 * true, removeFromList returns false, and save and load do nothing.
 */
package lu.zentabex.logex.listhandler;

import lu.zentabex.logex.enums.LogPermissionLevel;
import lu.zentabex.logex.interfaces.IListHandler;

public final class BasicListManager implements IListHandler {

	public BasicListManager(){
		
	}
	
	@Override
	public boolean canLogModifications(String player) {
		return true;
	}

	@Override
	public boolean canLogPlayerEvents(String player) {
		return true;
	}

	@Override
	public boolean isInList(String player) {
		return true;
	}

	@Override
	public boolean addToList(String player, LogPermissionLevel level) {
		return true;
	}

	@Override
	public boolean removeFromList(String player) {
		return false;
	}

	@Override
	public void save() {
		
	}

	@Override
	public void load() {
		
	}

}
