// Stand-in for the Bukkit API (stubs/, see README): a material id with its data value.
package org.bukkit.material;

import org.bukkit.Material;

public class MaterialData {
	private final int type;
	private final byte data;

	public MaterialData(int type) {
		this(type, (byte) 0);
	}

	public MaterialData(int type, byte data) {
		this.type = type;
		this.data = data;
	}

	public Material getItemType() {
		return Material.getMaterial(type);
	}

	public byte getData() {
		return data;
	}
}
