// Stand-in for WorldEdit (stubs/, see README): no block of that id or name.
package com.sk89q.worldedit;

public class UnknownItemException extends WorldEditException {
	private static final long serialVersionUID = 1L;

	public UnknownItemException(String message) {
		super(message);
	}
}
