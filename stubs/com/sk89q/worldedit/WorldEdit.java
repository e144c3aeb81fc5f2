// Stand-in for WorldEdit (stubs/, see README): turns block names and ids into patterns.
package com.sk89q.worldedit;

import org.bukkit.Material;

import com.sk89q.worldedit.patterns.Pattern;
import com.sk89q.worldedit.patterns.SingleBlockPattern;

public class WorldEdit {
	private final ServerInterface server = new ServerInterface();

	public ServerInterface getServer() {
		return server;
	}

	/** A block id or material name gives a SingleBlockPattern; items are refused. */
	public Pattern getBlockPattern(LocalPlayer player, String input) throws UnknownItemException, DisallowedItemException {
		Material m = input.matches("\\d+") ? Material.getMaterial(Integer.parseInt(input)) : Material.getMaterial(input.toUpperCase());
		if (m == null) throw new UnknownItemException(input);
		if (!m.isBlock()) throw new DisallowedItemException(input);
		return new SingleBlockPattern(new BaseBlock(m.getId()));
	}
}
