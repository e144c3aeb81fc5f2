// Stand-in for WorldEdit (stubs/, see README): what block to set at each position of an edit.
package com.sk89q.worldedit.patterns;

import com.sk89q.worldedit.BaseBlock;
import com.sk89q.worldedit.Vector;

public interface Pattern {
	BaseBlock next(Vector position);
}
