/*
 * Declares a handler for the nine-argument rollback command; the method returns false for every
 * call.
 */
package lu.zentabex.logex.commandhandlers;

import lu.zentabex.logex.annotations.CommandHandler;

import org.bukkit.command.CommandSender;

public class ModificationCommands {

	@CommandHandler(name = "rollback", argumentsLength = 9)
	public boolean rollback1(CommandSender sender, String[] args) {
		return false;
	}
}
