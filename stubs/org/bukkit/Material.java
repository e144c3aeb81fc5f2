// Stand-in for the Bukkit API (stubs/, see README): the materials the plugin and the console name, with their real ids.
package org.bukkit;

/**
 * Only some of Bukkit's materials are listed, so an id or name left out gives null from
 * getMaterial, where Bukkit returns its material.
 */
public enum Material {
	AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), WOOD(5), SAPLING(6), BEDROCK(7), WATER(8), STATIONARY_WATER(9),
	LAVA(10), STATIONARY_LAVA(11), SAND(12), GRAVEL(13), GOLD_ORE(14), IRON_ORE(15), COAL_ORE(16), LOG(17), LEAVES(18),
	GLASS(20), LAPIS_ORE(21), LAPIS_BLOCK(22), WOOL(35), GOLD_BLOCK(41), IRON_BLOCK(42), TNT(46), OBSIDIAN(49), TORCH(50),
	CHEST(54), DIAMOND_ORE(56), DIAMOND_BLOCK(57), WORKBENCH(58), REDSTONE_ORE(73), GLOWING_REDSTONE_ORE(74),
	EMERALD_ORE(129), EMERALD_BLOCK(133),
	IRON_PICKAXE(257), ARROW(262), COAL(263), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), WOOD_PICKAXE(270),
	STONE_PICKAXE(274), DIAMOND_PICKAXE(278), STICK(280), GOLD_PICKAXE(285), FEATHER(288), PAINTING(321), BUCKET(325),
	WATER_BUCKET(326), LAVA_BUCKET(327), REDSTONE(331), INK_SACK(351), BONE(352), MONSTER_EGG(383), EMERALD(388),
	ITEM_FRAME(389);

	private final int id;

	Material(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/** Ids below 256 are blocks, the others items. */
	public boolean isBlock() {
		return id < 256;
	}

	public static Material getMaterial(int id) {
		for (Material m : values()) {
			if (m.id == id) return m;
		}
		return null;
	}

	public static Material getMaterial(String name) {
		for (Material m : values()) {
			if (m.name().equals(name)) return m;
		}
		return null;
	}
}
