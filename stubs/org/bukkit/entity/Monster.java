// Stand-in for the Bukkit API (stubs/, see README): a hostile living entity.
package org.bukkit.entity;

import org.bukkit.Location;

public class Monster extends LivingEntity {
	public Monster(EntityType type, Location location) {
		super(type, location);
	}
}
