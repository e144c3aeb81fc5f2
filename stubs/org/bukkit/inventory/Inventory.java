// Stand-in for the Bukkit API (stubs/, see README): a named list of item stacks; stacks of the same
// material and data are merged when added.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
	private final String name;
	private final List<ItemStack> contents = new ArrayList<ItemStack>();

	public Inventory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void addItem(ItemStack item) {
		for (ItemStack s : contents) {
			if (s.getType() == item.getType() && s.getData().getData() == item.getData().getData()) {
				s.setAmount(s.getAmount() + item.getAmount());
				return;
			}
		}
		contents.add(item);
	}

	public String describe() {
		return contents.isEmpty() ? "empty" : contents.toString();
	}
}
