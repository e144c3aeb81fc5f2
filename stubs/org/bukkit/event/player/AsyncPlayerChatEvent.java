// Stand-in for the Bukkit API (stubs/, see README): a player chats.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * A fixed chat message; Bukkit's has setMessage, which this lacks.
 */
public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
	private final String message;
	private boolean cancelled = false;

	public AsyncPlayerChatEvent(Player player, String message) {
		super(player);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
