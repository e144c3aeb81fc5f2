// Stand-in for WorldEdit (stubs/, see README): a block type.
package com.sk89q.worldedit;

public class BaseBlock {
	private final int type;

	public BaseBlock(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
