// Stand-in for the Bukkit API (stubs/, see README): entity kinds with their saved names and type ids.
package org.bukkit.entity;

public enum EntityType {
	DROPPED_ITEM("Item", 1), PAINTING("Painting", 9), ITEM_FRAME("ItemFrame", 18), CREEPER("Creeper", 50),
	SKELETON("Skeleton", 51), SPIDER("Spider", 52), ZOMBIE("Zombie", 54), ENDERMAN("Enderman", 58), PIG("Pig", 90),
	SHEEP("Sheep", 91), COW("Cow", 92), CHICKEN("Chicken", 93), WOLF("Wolf", 95), VILLAGER("Villager", 120),
	PLAYER(null, -1);

	private final String name;
	private final short typeId;

	EntityType(String name, int typeId) {
		this.name = name;
		this.typeId = (short) typeId;
	}

	public String getName() {
		return name;
	}

	public short getTypeId() {
		return typeId;
	}

	public static EntityType fromId(int id) {
		for (EntityType t : values()) {
			if (t.typeId == id) return t;
		}
		return null;
	}
}
