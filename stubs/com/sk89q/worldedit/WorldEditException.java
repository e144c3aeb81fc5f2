// Stand-in for WorldEdit (stubs/, see README): what an edit can fail with.
package com.sk89q.worldedit;

public class WorldEditException extends Exception {
	private static final long serialVersionUID = 1L;

	public WorldEditException(String message) {
		super(message);
	}
}
