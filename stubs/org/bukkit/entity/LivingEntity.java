// Stand-in for the Bukkit API (stubs/, see README): an entity that lives until its health is gone.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {
	private double health = 20;
	protected Player killer;

	public LivingEntity(EntityType type, Location location) {
		super(type, location);
	}

	public double getHealth() {
		return health;
	}

	/** Takes the damage; at no health left the entity is dead and the damager, if a player, its killer. */
	public void damage(double amount, Entity damager) {
		health -= amount;
		if (health <= 0) {
			dead = true;
			killer = damager instanceof Player ? (Player) damager : null;
		}
	}

	/** Back to full health after death, with no killer. */
	public void respawn() {
		health = 20;
		dead = false;
		killer = null;
	}

	public Player getKiller() {
		return killer;
	}
}
