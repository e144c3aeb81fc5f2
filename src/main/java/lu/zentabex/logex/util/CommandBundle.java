package lu.zentabex.logex.util;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * One command as it reached the plugin, queued for the worker thread. When canlog is set, the
 * answer is also written to the output file named outputfn.
 */
public class CommandBundle {
	
	public CommandSender sender;
	public Command command;
	public String commandLabel;
	public String[] args;
	public boolean canlog = false;
	public String outputfn = null;
	
	public CommandBundle(CommandSender sender, Command command, String commandLabel, String[] args){
		this.sender = sender;
		this.command = command;
		this.commandLabel = commandLabel;
		this.args = args;
	}

}
