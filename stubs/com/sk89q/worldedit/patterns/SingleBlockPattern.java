// Stand-in for WorldEdit (stubs/, see README): the same block everywhere.
package com.sk89q.worldedit.patterns;

import com.sk89q.worldedit.BaseBlock;
import com.sk89q.worldedit.Vector;

public class SingleBlockPattern implements Pattern {
	private final BaseBlock block;

	public SingleBlockPattern(BaseBlock block) {
		this.block = block;
	}

	@Override
	public BaseBlock next(Vector position) {
		return block;
	}
}
