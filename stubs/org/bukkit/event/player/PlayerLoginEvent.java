// Stand-in for the Bukkit API (stubs/, see README): a player logs in from an address.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
	private final InetAddress address;

	public PlayerLoginEvent(Player player, InetAddress address) {
		super(player);
		this.address = address;
	}

	public InetAddress getAddress() {
		return address;
	}
}
