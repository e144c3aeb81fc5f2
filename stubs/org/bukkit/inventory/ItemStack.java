// Stand-in for the Bukkit API (stubs/, see README): a number of items of one material and data value.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;
import org.bukkit.material.SpawnEgg;

public class ItemStack {
	private final Material type;
	private int amount;
	private final short durability;

	public ItemStack(Material type) {
		this(type, 1);
	}

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0);
	}

	public ItemStack(Material type, int amount, short durability) {
		this.type = type;
		this.amount = amount;
		this.durability = durability;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	/** A spawn egg's data names the entity type id it spawns. */
	public MaterialData getData() {
		if (type == Material.MONSTER_EGG) return new SpawnEgg((byte) durability);
		return new MaterialData(type.getId(), (byte) durability);
	}

	@Override
	public String toString() {
		return type.name() + (durability != 0 ? ":" + durability : "") + " x" + amount;
	}
}
