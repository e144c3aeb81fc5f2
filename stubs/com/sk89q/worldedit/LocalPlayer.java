// Stand-in for WorldEdit (stubs/, see README): a player as WorldEdit sees him.
package com.sk89q.worldedit;

public abstract class LocalPlayer {
	public abstract boolean isHoldingPickAxe();

	public abstract boolean canDestroyBedrock();

	public abstract boolean hasPermission(String permission);
}
