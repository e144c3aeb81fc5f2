// Stand-in for the Bukkit API (stubs/, see README): a spawn egg, whose data is the entity type id it spawns.
package org.bukkit.material;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class SpawnEgg extends MaterialData {
	public SpawnEgg(byte data) {
		super(Material.MONSTER_EGG.getId(), data);
	}

	public EntityType getSpawnedType() {
		return EntityType.fromId(getData());
	}
}
