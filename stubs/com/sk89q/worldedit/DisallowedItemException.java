// Stand-in for WorldEdit (stubs/, see README): a block that may not be used.
package com.sk89q.worldedit;

public class DisallowedItemException extends WorldEditException {
	private static final long serialVersionUID = 1L;

	public DisallowedItemException(String message) {
		super(message);
	}
}
