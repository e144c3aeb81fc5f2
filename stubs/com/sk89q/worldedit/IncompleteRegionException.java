// Stand-in for WorldEdit (stubs/, see README): a selection with a corner missing.
package com.sk89q.worldedit;

public class IncompleteRegionException extends WorldEditException {
	private static final long serialVersionUID = 1L;

	public IncompleteRegionException(String message) {
		super(message);
	}
}
