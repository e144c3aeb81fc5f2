// Stand-in for Vault's permission service (stubs/, see README): it answers from the permissions the
// server holds for the sender, as a permissions plugin behind Vault would.
package net.milkbowl.vault.permission;

import org.bukkit.command.CommandSender;

public class Permission {
	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}
}
