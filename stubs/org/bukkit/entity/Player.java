// Stand-in for the Bukkit API (stubs/, see README): a player; what he is sent prints as "[to NAME] text"
// without colour codes, and his permissions and op state are the server's records for his name.
package org.bukkit.entity;

import java.util.HashSet;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_6_R2.CraftServer;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends LivingEntity implements CommandSender {
	private final String name;
	private GameMode gameMode = GameMode.SURVIVAL;
	private ItemStack itemInHand = new ItemStack(Material.AIR);
	private Inventory inventory;
	private Inventory enderChest;
	private Inventory openInventory;
	private Block targetBlock;

	public Player(String name, Location location) {
		super(EntityType.PLAYER, location);
		this.name = name;
		inventory = new Inventory(name + "'s inventory");
		enderChest = new Inventory(name + "'s ender chest");
	}

	private static CraftServer server() {
		return (CraftServer) Bukkit.getServer();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
	}

	@Override
	public void sendMessage(String[] messages) {
		for (String m : messages) sendMessage(m);
	}

	@Override
	public boolean hasPermission(String node) {
		return server().hasPermission(name, node);
	}

	@Override
	public boolean isOp() {
		return server().isOp(name);
	}

	public void teleport(Location to) {
		location = to;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode mode) {
		gameMode = mode;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack item) {
		itemInHand = item;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getEnderChest() {
		return enderChest;
	}

	/** Shows the inventory's contents to this player and keeps it open until he closes it. */
	public void openInventory(Inventory inv) {
		openInventory = inv;
		sendMessage("Opened " + inv.getName() + ": " + inv.describe());
	}

	/** The inventory he opened, or his own when he opened none. */
	public Inventory getOpenInventory() {
		return openInventory != null ? openInventory : inventory;
	}

	public void closeInventory() {
		openInventory = null;
	}

	/** The block he last clicked; the block at his feet before any click. */
	public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
		return targetBlock != null ? targetBlock : getWorld().getBlockAt(location);
	}

	public void setTargetBlock(Block b) {
		targetBlock = b;
	}

	/** Takes back the place, inventory and ender chest the server kept when he last quit. */
	public void loadData() {
		server().loadPlayerData(this);
	}

	public void setSavedState(Location loc, Inventory inv, Inventory chest) {
		location = loc;
		inventory = inv;
		enderChest = chest;
	}

	@Override
	public World getWorld() {
		return location.getWorld();
	}
}
