// Stand-in for WorldEdit (stubs/, see README): one player's session: his selection, super pickaxe switch and edit history.
package com.sk89q.worldedit;

import java.util.LinkedList;

import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.RegionSelector;

public class LocalSession {
	private final LinkedList<EditSession> history = new LinkedList<EditSession>();
	private int historyPointer = 0;
	private final RegionSelector selector = new RegionSelector();
	private boolean superPickAxe = false;

	public boolean hasSuperPickAxe() {
		return superPickAxe;
	}

	public void setSuperPickAxe(boolean on) {
		superPickAxe = on;
	}

	/** The world of the selection, null before a corner is set. */
	public LocalWorld getSelectionWorld() {
		return selector.getWorld();
	}

	public RegionSelector getRegionSelector(LocalWorld world) {
		return selector;
	}

	public Region getSelection(LocalWorld world) throws IncompleteRegionException {
		return selector.getRegion();
	}

	public void remember(EditSession edit) {
		history.add(edit);
		historyPointer = history.size();
	}
}
