/*
 * Runs LogEx's queued block-inspection events and "/log" commands, either on this worker thread or
 * directly on the caller's thread. queueEvent and queueCommand read the multithreading setting on
 * every call: when it is on they append to a synchronized list, and when it is off they run the
 * work at once. run polls every 100 ms while both lists are empty, then drains all events before
 * any commands. handleCommand picks a branch on args[0], and each branch sends its output through
 * notify, which also writes colour-stripped lines to an optional per-command LDatabase file. kill
 * only clears the running flag, so work already queued is still drained before the loop exits.
 */
package lu.zentabex.logex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lu.zentabex.logex.Modification.ModificationState;
import lu.zentabex.logex.PlayerEvent.LChat;
import lu.zentabex.logex.PlayerEvent.LCommand;
import lu.zentabex.logex.PlayerEvent.LDeath;
import lu.zentabex.logex.PlayerEvent.LGamemode;
import lu.zentabex.logex.PlayerEvent.LLogin;
import lu.zentabex.logex.PlayerEvent.LMobKill;
import lu.zentabex.logex.PlayerEvent.LSpawnegg;
import lu.zentabex.logex.PlayerEvent.LWorldswitch;
import lu.zentabex.logex.PlayerEvent.PlayerEventType;
import lu.zentabex.logex.enums.LFile;
import lu.zentabex.logex.enums.LogPermissionLevel;
import lu.zentabex.logex.events.LogExMaterialEvent;
import lu.zentabex.logex.interfaces.OreMap;
import lu.zentabex.logex.languages.LanguageLoader;
import lu.zentabex.logex.listhandler.BasicListManager;
import lu.zentabex.logex.listhandler.BlacklistManager;
import lu.zentabex.logex.listhandler.WhitelistManager;
import lu.zentabex.logex.util.ArrayReader;
import lu.zentabex.logex.util.BlockData;
import lu.zentabex.logex.util.CommandBundle;
import lu.zentabex.logex.util.Converter;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

/**
 * Extending Thread lets run act as the background worker. When multithreading is off, the same
 * instance still serves callers through its inline execute paths.
 */
public final class LThread extends Thread
{
	/**
	 * The plugin instance. Every config flag, database, permission manager and message helper used
	 * below is reached through it.
	 */
	LogEx lp;

	/**
	 * Pending events, oldest first. Callers only append and only run removes, so the head that run
	 * reads with get(0) is the same entry it then removes with remove(0).
	 */
	private List<Event> eventQueue;
	/**
	 * Pending command bundles. Each bundle carries the sender, command, label and args, plus the
	 * canlog flag and output file name that executeCommand reads.
	 */
	private List<CommandBundle> commandQueue;
	/**
	 * Volatile so that a kill call from another thread is seen by the polling loop without extra
	 * locking.
	 */
	private volatile boolean running = true;
	/**
	 * Only builds the two empty queues; it does not start the thread. The "tm" branch calls start
	 * on the current instance when it turns multithreading on.
	 */
	LThread(LogEx lp)
	{
		this.lp = lp;
		
		// Both lists are wrapped as synchronized because adds happen on the caller's thread while
		// reads and removes happen on the worker thread.
		eventQueue = Collections.synchronizedList(new ArrayList<Event>());
		commandQueue = Collections.synchronizedList(new ArrayList<CommandBundle>());
	}
	@Override
	public void run()
	{
		// After kill, the wait loop ends, both drain loops run once more over whatever is already
		// queued, and only then does this test end the thread.
		for(;running;)
		{
			// Idles while both queues are empty. A new item can therefore wait up to about 100 ms
			// before it is picked up.
			for(;running && eventQueue.size() == 0 && commandQueue.size() == 0;)
			{
				try
				{
					if(running)
					{
						// An interrupt is swallowed and the loop simply checks its condition
						// again, so interrupting the thread does not stop it.
						sleep(100);
					}
				}
				catch(InterruptedException e){}
			}
			// Events are always drained before commands in each pass. Events queued while commands
			// are running wait until the next pass.
			for(;eventQueue.size() > 0;)
			{
				try
				{
					// The item is removed only after it has run. If it throws, the catch removes
					// it instead, so a failing item is dropped and logged rather than retried
					// forever.
					executeEvent(eventQueue.get(0));
					eventQueue.remove(0);
				}
				catch(Exception e){eventQueue.remove(0); e.printStackTrace();}
			}
			for(;commandQueue.size() > 0;)
			{
				try
				{
					// Same pattern as the event drain: a command that throws is removed and its
					// stack trace printed, and the loop moves on to the next one.
					executeCommand(commandQueue.get(0));
					commandQueue.remove(0);
				}
				catch(Exception e){commandQueue.remove(0); e.printStackTrace();}
			}
		}
	}
	/**
	 * Lets the branches that need a live player (tt, enderchest, inventory, worldinfo) return
	 * quietly when the sender is the console.
	 */
	boolean isConsoleSender(CommandSender s)
	{
		return (s instanceof ConsoleCommandSender);
	}
	/**
	 * When multithreading is off, the event runs on the calling thread and any IOException reaches
	 * the caller. When it is on, errors are only printed by run.
	 */
	public void queueEvent(Event e) throws IOException
	{
		if(lp.configProvider.enableMultithreading())
		{
			eventQueue.add(e);
		}
		else
		{
			executeEvent(e);
		}
	}
	/**
	 * Only LogExMaterialEvent is handled; any other event is ignored. Type 2 shows block info and
	 * statistics, types 0 and 1 list the logged changes at the clicked spot, type 3 does nothing,
	 * and any other type returns.
	 */
	private void executeEvent(Event raw) throws IOException
	{
		if(raw instanceof LogExMaterialEvent)
		{
			LogExMaterialEvent e = (LogExMaterialEvent)raw;
			switch(e.getType())
			{
			case 2:
				{
				// The block is read at the moment the event is executed, which under
				// multithreading can be later than the click itself.
				Block b = e.getClickedLocation().getBlock();
					int build = 0;
					int destroyed = 0;
					// Counts logged changes of the same block id and data value anywhere in the
					// log, not only at this spot. For example, a clicked block with id 1 and data
					// 0, found in three Breaked records and five Placed records, gives destroyed 3
					// and build 5.
					if(lp.configProvider.enableStatistics())
					{
						for (Modification m : lp.logdata.getModificationArray()) {
							// A record that throws while being compared is skipped on its own, so
							// one bad record does not stop the count.
							try
							{
								if(m.getBlockID() == b.getType().getId() && m.getData() == b.getData())
								{
									if(m.getPlaced().equals(ModificationState.Breaked))
									{
										destroyed++;
									}
									else if(m.getPlaced().equals(ModificationState.Placed))
									{
										build++;
									}
								}
							}
							catch(Exception e1){}
						}
					}
				// Sends three lines: id:data with the material name, then the block's coordinates
				// cast to int, then the world name.
				e.getPlayer().sendMessage(ChatColor.AQUA + "Block-ID: " + ChatColor.YELLOW + b.getTypeId() + ":" + b.getData() + ChatColor.AQUA + " [" + ChatColor.YELLOW + b.getType().toString() + ChatColor.AQUA + "]");
				e.getPlayer().sendMessage(ChatColor.AQUA + "Location: X" + ChatColor.YELLOW + (int)b.getLocation().getX() + ChatColor.AQUA + " Y" + ChatColor.YELLOW + (int)b.getLocation().getY() + ChatColor.AQUA + " Z" + ChatColor.YELLOW + (int)b.getLocation().getZ());
				e.getPlayer().sendMessage(ChatColor.AQUA + "World: " + ChatColor.YELLOW + b.getLocation().getWorld().getName());
				// The build and destroy counts are sent only when statistics are on. Otherwise the
				// counters stay 0 and are never shown.
				if(lp.configProvider.enableStatistics())
				{
					e.getPlayer().sendMessage(ChatColor.GREEN + lp.arguMatch(LanguageLoader.LString.build_count.toString(), ChatColor.YELLOW + "" + build + ChatColor.GREEN));
				}
				if(lp.configProvider.enableStatistics())
				{
					e.getPlayer().sendMessage(ChatColor.RED + lp.arguMatch(LanguageLoader.LString.destroy_count.toString(), ChatColor.YELLOW + "" + destroyed + ChatColor.RED));
				}
				}
				break;
			case 3:
				break;
			case 0:
			case 1:
				{
				// The block at the clicked location is shown the modifications that match its
				// coordinates and world.
				Block b = e.getClickedLocation().getBlock();
				if(b != null)
				{
					Player p = e.getPlayer();
					p.sendMessage(ChatColor.DARK_PURPLE + LanguageLoader.LString.block_changes.toString() + ":");
					int rx = b.getX();
					int ry = b.getY();
					int rz = b.getZ();
					ArrayList<Modification> mod = new ArrayList<Modification>();
					// The try wraps the whole scan, so an exception ends the scan early but keeps
					// the matches found so far.
					try
					{
						for (Modification m : lp.logdata.getModificationArray()) {
							// Matching is by the block's integer x, y, z and its world name.
							if(m.matchesWithLocation(rx, ry, rz, b.getWorld().getName()))
							{
								mod.add(m);
							}
						}
					}
					catch(Exception e1){}
					if(mod.size() == 0)
					{
						p.sendMessage(ChatColor.DARK_RED + "- " + LanguageLoader.LString.no_matches + ".");
					}
					else
					{
						for(Modification m : mod)
						{
							// getBlockModificationText returns an array: index 1 holds the
							// printable line and index 0 holds the ChatColor used by the
							// block/item listing.
							p.sendMessage(lp.getBlockModificationText(m)[1].toString());
						}
					}
				}
				}
				break;
			default:
				return;
			}
		}
	}
	/**
	 * Same choice as queueEvent. When the setting is off, the command, including any file output,
	 * runs on the calling thread.
	 */
	public void queueCommand(CommandBundle b)
	{
		if(lp.configProvider.enableMultithreading())
		{
			commandQueue.add(b);
		}
		else
		{
			executeCommand(b);
		}
	}
	/**
	 * Opens an output file only when the bundle allows logging. If that fails, out stays null and
	 * the command still runs with chat-only output. A false result from handleCommand adds a usage
	 * hint, and the saved path is reported even then.
	 */
	private void executeCommand(CommandBundle b)
	{
		LDatabase out = null;
		if(b.canlog){try {
			// The file is named by the bundle's outputfn and placed under the command log folder.
			out = new LDatabase(new File(LFile.command_log_folder.getFile(), b.outputfn), lp);
		} catch (IOException e) {
			e.printStackTrace();
		}}
		if(!handleCommand(b.sender, b.command, b.commandLabel, b.args, out))
		{
			b.sender.sendMessage(LanguageLoader.LString.how_to_get_commands + ":");
			b.sender.sendMessage("/log <number>");
		}
		if(out != null){b.sender.sendMessage(lp.arguMatch(LanguageLoader.LString.saved_at.toString(), out.getFile().getAbsolutePath()));}
	}
	/**
	 * Returns true when a branch handled the command, including when it refused with a message. It
	 * returns false for an unknown subcommand, a missing permission, wrong arity or an exception,
	 * and executeCommand then prints the usage hint.
	 */
	private boolean handleCommand(CommandSender cs, Command command,
			String commandLabel, String[] args, LDatabase out)
	{
		try
		{
			ArrayReader reader = null;
			// reader holds every argument after the subcommand. It stays null when no arguments
			// were given; only the rollback branch uses it, and that branch always has args[0].
			if(args.length >= 1)
			{
				reader = new ArrayReader(Arrays.copyOfRange(args, 1, args.length));
			}
			// Only the names log, logex and l are handled. Any other command name falls through to
			// return false.
			if(command.getName().equalsIgnoreCase("log")||command.getName().equalsIgnoreCase("logex")||command.getName().equalsIgnoreCase("l"))
			{
				if(args.length==0)
				{
					// With no arguments the first help page is shown. A numeric argument n shows
					// page index n - 1, so "/log 2" shows page index 1.
					notify(lp.getHelpPage("/" + command.getName().toLowerCase(), 0), cs, out);
					return true;
				}
				else if(lp.isNumeric(args[0]))
				{
					notify(lp.getHelpPage("/" + command.getName().toLowerCase(), Integer.parseInt(args[0]) - 1), cs, out);
					return true;
				}
				else if(args[0].equalsIgnoreCase("set-language"))
				{
					// Needs exactly one language argument and the admin permission. Anything else
					// returns false, which makes the caller print the usage hint.
					if(args.length != 2){return false;}
					if(!lp.hasPerms(cs, "log.admin.setlanguage")){return false;}
					LanguageLoader.latestInstance.setLanguage(args[1], cs);
					return true;
				}
				else if(args[0].equalsIgnoreCase("reload-databases") && lp.hasPerms(cs, "log.admin.reloaddb"))
				{
					try
					{
						// Both databases are closed before either is reset. An exception is
						// reported to the sender but still returns true, so no usage hint follows.
						lp.logdata.closeAll();
						lp.playerdata.closeAll();
						lp.logdata.resetAll();
						lp.playerdata.resetAll();
						notify(LanguageLoader.LString.db_reload_success.toString(), cs, out);
						return true;
					}
					catch(Exception e)
					{
						notify(LanguageLoader.LString.error_watch_console.toString(), cs, out);
						e.printStackTrace();
						return true;
					}
				}
				else if(args[0].equalsIgnoreCase("self-check") && lp.hasPerms(cs, "log.admin.selfcheck"))
				{
					notify(LanguageLoader.LString.starting_self_check + "...", cs, out);
					// Four checks, readable and writeable for each of the two databases, each
					// reported in green or red.
					if(lp.logdata.isReadable())
					{
						notify(ChatColor.GREEN + lp.arguMatch(LanguageLoader.LString.is_readable.toString(), LanguageLoader.LString.modification_db.toString()), cs, out);
					}
					else
					{
						notify(ChatColor.RED + lp.arguMatch(LanguageLoader.LString.is_unreadable.toString(), LanguageLoader.LString.modification_db.toString()), cs, out);
					}
					if(lp.playerdata.isReadable())
					{
						notify(ChatColor.GREEN + lp.arguMatch(LanguageLoader.LString.is_readable.toString(), LanguageLoader.LString.player_db.toString()), cs, out);
					}
					else
					{
						notify(ChatColor.RED + lp.arguMatch(LanguageLoader.LString.is_unreadable.toString(), LanguageLoader.LString.player_db.toString()), cs, out);
					}
					if(lp.logdata.isWriteable())
					{
						notify(ChatColor.GREEN + lp.arguMatch(LanguageLoader.LString.is_writeable.toString(), LanguageLoader.LString.modification_db.toString()), cs, out);
					}
					else
					{
						notify(ChatColor.RED + lp.arguMatch(LanguageLoader.LString.is_unwriteable.toString(), LanguageLoader.LString.modification_db.toString()), cs, out);
					}
					if(lp.playerdata.isWriteable())
					{
						notify(ChatColor.GREEN + lp.arguMatch(LanguageLoader.LString.is_writeable.toString(), LanguageLoader.LString.player_db.toString()), cs, out);
					}
					else
					{
						notify(ChatColor.RED + lp.arguMatch(LanguageLoader.LString.is_unwriteable.toString(), LanguageLoader.LString.player_db.toString()), cs, out);
					}
					notify(LanguageLoader.LString.self_check_finished_1 + "!", cs, out);
					notify(LanguageLoader.LString.self_check_finished_2 + "!", cs, out);
					return true;
				}
				else if(args[0].equalsIgnoreCase("chat") && lp.hasPerms(cs, "log.watch.chat"))
				{
					// Only a notice: when chat logging is off, the query still runs against
					// whatever is stored.
					if(!lp.configProvider.enableChatLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.Chat.getValue();
					boolean filterPlayer = false;
					LChat[] events;
					// A bare "chat" returns false before args[1] is read, which avoids an index
					// error.
					if(args.length <= 1)
					{
						return false;
					}
					// A non-numeric args[1] is taken as a player name, and that player must pass
					// the permission manager's player-event check.
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						// With two arguments, args[1] is passed as the player filter and no time
						// point is set.
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						// copyOf retypes the generic PlayerEvent array as LChat[]. An element of
						// another type would throw ArrayStoreException, which the outer catch
						// reports.
						events = Arrays.copyOf(pe,pe.length,LChat[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						// The arguments are given as day, month, year but are passed to
						// TimePointer reversed, in the same year, month, day order that the clean
						// branch uses.
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LChat[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						// Six arguments add hour from args[4] and minute from args[5]. Seconds are
						// always 0.
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LChat[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						// With a player filter every date field moves one slot right, which is why
						// the player forms need five or seven arguments instead of four or six.
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LChat[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LChat[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.chat_history.toString() + ":", cs, out);
					for(LChat z : events)
					{
						ChatColor op = ChatColor.BLUE;
						// A sender's name is shown in red when the offline player record is an
						// operator, otherwise in blue.
						if(lp.getServer().getOfflinePlayer(z.who).isOp())
						{
							op = ChatColor.RED;
						}
						// The stored message has each "&r0" turned back into ";" before it is
						// shown.
						notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + op +z.who + ChatColor.WHITE + ": " + z.msg.replace("&r0", ";"), cs, out);
					}
					}
					return true;
				}
				else if((args[0].equalsIgnoreCase("block") && lp.hasPerms(cs, "log.watch.block")) || (args[0].equalsIgnoreCase("item") && lp.hasPerms(cs, "log.watch.item")))
				{
					int bid = -1;
					boolean blockonly = true;
					if(args[0].equalsIgnoreCase("item"))
					{
						blockonly = false;
					}
					String player = null;
					ArrayList<String> sug = new ArrayList<String>();
					if(!lp.isNumeric(args[1]))
					{
						// An exact name match, ignoring case, sets the id and stops the scan. A
						// prefix match is only collected as a suggestion, so suggestions come only
						// from materials listed before an exact match.
						loop: for(Material m : Material.values())
						{
							if(m.name().equalsIgnoreCase(args[1]))
							{
								boolean set = true;
								// In block mode an exact match on a non-block material leaves bid
								// at -1. The reply then falls back to any suggestions already
								// gathered, or to "no matches".
								if(blockonly & !m.isBlock())
								{
									set = false;
								}
								if(set)
								{
									bid = m.getId();
								}
								break loop;
							}
							else if(m.name().toUpperCase().startsWith(args[1].toUpperCase()))
							{
								boolean show = true;
								if(blockonly & !m.isBlock())
								{
									show = false;
								}
								if(show)
								{
									sug.add(m.name());
								}
							}
						}
					}
					else
					{
						// A numeric id is used directly and is not checked against any Material.
						bid = Integer.parseInt(args[1]);
					}
					// For example, "dia" has no exact match, so bid stays -1 and every block
					// material whose name starts with "DIA" is listed instead.
					if(bid == -1)
					{
						if(sug.size() > 0)
						{
							notify(ChatColor.RED + LanguageLoader.LString.no_results_found_suggestions.toString(), cs, out);
							for(String s : sug)
							{
								notify(ChatColor.GREEN + " * " + ChatColor.YELLOW + s, cs, out);
							}
							return true;
						}
						else
						{
							notify(ChatColor.RED + LanguageLoader.LString.no_matches.toString(), cs, out);
							return true;
						}
					}
					// An optional third argument limits results to records whose player name
					// equals it, ignoring case.
					if(args.length > 2)
					{
						player = args[2];
					}
					// The list check applies only when there is a player filter.
					if(player != null && !lp.permissionManager.canLogModifications(player)){notify(lp.getPermissionMessage(LogPermissionLevel.Modifications_Only), cs, out);return true;}
					ArrayList<Modification> res = new ArrayList<Modification>();
					for (Modification m : lp.logdata.getModificationArray()) {
						boolean add = false;
						// Block mode keeps every record that is not ItemPickedUp, and item mode
						// keeps only ItemPickedUp. Both also need the same id and, when given, the
						// same player.
						if(blockonly && m.getPlaced() != ModificationState.ItemPickedUp)
						{
							if(player == null && m.getBlockID() == bid)
							{
								add = true;
							}
							else if(player != null && m.getBlockID() == bid && player.equalsIgnoreCase(m.getWho()))
							{
								add = true;
							}
						}
						else if(!blockonly && m.getPlaced() == ModificationState.ItemPickedUp)
						{
							if(player == null && m.getBlockID() == bid)
							{
								add = true;
							}
							else if(player != null && m.getBlockID() == bid && player.equalsIgnoreCase(m.getWho()))
							{
								add = true;
							}
						}
						else
						{
							add = false;
						}
						if(add)
						{
							res.add(m);
						}
					}
					notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.block_changes.toString() + ":", cs, out);
					if(res.size()==0)
					{
						notify(ChatColor.DARK_RED + "- " + LanguageLoader.LString.no_matches + ".", cs, out);
					}
					else
					{
						for(Modification m : res)
						{
							try{
						Object[] mt = lp.getBlockModificationText(m);
						// The line's own colour is used to return from the yellow coordinate
						// values to the base colour.
						ChatColor moe = (ChatColor)mt[0];
						notify(mt[1].toString() + " (" + lp.arguMatch(LanguageLoader.LString.position_xyz.toString(), "" + ChatColor.YELLOW + (int)m.getLocation().getX() + moe, ChatColor.YELLOW + "" + (int)m.getLocation().getY() + moe, ChatColor.YELLOW + "" + (int)m.getLocation().getZ() + moe, ChatColor.YELLOW + m.getLocation().getWorld().getName() + moe) + ")", cs, out);
							}
							catch(Exception e1){}						
						}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("spawnegg") && lp.hasPerms(cs, "log.watch.spawneggs"))
				{
					if(!lp.configProvider.enableSpawneggLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.Spawnegg.getValue();
					boolean filterPlayer = false;
					LSpawnegg[] events;
					if(args.length <= 1)
					{
						return false;
					}
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						events = Arrays.copyOf(pe,pe.length,LSpawnegg[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LSpawnegg[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LSpawnegg[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LSpawnegg[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LSpawnegg[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.spawnegg_history.toString() + ":", cs, out);
					for(LSpawnegg z : events)
					{
						ChatColor op = ChatColor.BLUE;
						if(lp.getServer().getOfflinePlayer(z.who).isOp())
						{
							op = ChatColor.RED;
						}
						notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + 
								lp.arguMatch(LanguageLoader.LString.herobrine_spawned_that_at.toString(),
								op + z.who + ChatColor.WHITE,ChatColor.DARK_GREEN + z.spawnedType + ChatColor.WHITE,ChatColor.DARK_GREEN + 
								"X:" + (int)z.loc.getX() +" Y:" + (int)z.loc.getY() + 
								" Z:" + (int)z.loc.getZ() + ChatColor.WHITE, ChatColor.DARK_GREEN + z.loc.getWorld().getName() + ChatColor.WHITE), cs, out);
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("mobkill") && lp.hasPerms(cs, "log.watch.mobkills"))
				{
					// Same forms as chat. The template receives the mob name first, then the
					// player, coordinates and world.
					if(!lp.configProvider.enableMobKillLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.MobKill.getValue();
					boolean filterPlayer = false;
					LMobKill[] events;
					if(args.length <= 1)
					{
						return false;
					}
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						events = Arrays.copyOf(pe,pe.length,LMobKill[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LMobKill[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LMobKill[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LMobKill[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LMobKill[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.mobkill_history.toString() + ":", cs, out);
					for(LMobKill z : events)
					{
						ChatColor op = ChatColor.BLUE;
						if(lp.getServer().getOfflinePlayer(z.who).isOp())
						{
							op = ChatColor.RED;
						}
						notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + 
								lp.arguMatch(LanguageLoader.LString.mob_killed_at.toString(),
								ChatColor.DARK_GREEN + z.mobName + ChatColor.WHITE,op + z.who + ChatColor.WHITE,ChatColor.DARK_GREEN + 
								"X:" + (int)z.loc.getX() +" Y:" + (int)z.loc.getY() + 
								" Z:" + (int)z.loc.getZ() + ChatColor.WHITE, ChatColor.DARK_GREEN + z.loc.getWorld().getName() + ChatColor.WHITE), cs, out);
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("login") && lp.hasPerms(cs, "log.watch.logins"))
				{
					// Same forms as chat. Each line pairs the player's name with the recorded IP
					// address.
					if(!lp.configProvider.enableIPLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.Login.getValue();
					boolean filterPlayer = false;
					LLogin[] events;
					if(args.length <= 1)
					{
						return false;
					}
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						events = Arrays.copyOf(pe,pe.length,LLogin[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LLogin[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LLogin[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LLogin[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LLogin[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.login_history.toString() + ":", cs, out);
					for(LLogin z : events)
					{
						ChatColor op = ChatColor.BLUE;
						if(lp.getServer().getOfflinePlayer(z.who).isOp())
						{
							op = ChatColor.RED;
						}
						notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + 
								lp.arguMatch(LanguageLoader.LString.herobrine_logged_in_as.toString(),
								op + z.who + ChatColor.WHITE,ChatColor.DARK_GREEN + z.ip + ChatColor.WHITE), cs, out);
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("command") && lp.hasPerms(cs, "log.watch.commands"))
				{
					// Same forms as chat. Each line shows "/" and the first stored argument, then
					// the remaining arguments in gray joined by spaces, with "&r0" turned back
					// into ";".
					if(!lp.configProvider.enableCommandLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.Command.getValue();
					boolean filterPlayer = false;
					LCommand[] events;
					if(args.length <= 1)
					{
						return false;
					}
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						events = Arrays.copyOf(pe,pe.length,LCommand[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LCommand[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LCommand[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LCommand[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LCommand[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.command_history.toString() + ":", cs, out);
					for(LCommand z : events)
					{
						// A record that throws, such as one with an empty argument array, is
						// skipped and the remaining records are still listed.
						try
						{
							ChatColor op = ChatColor.BLUE;
							if(lp.getServer().getOfflinePlayer(z.who).isOp())
							{
								op = ChatColor.RED;
							}
							String t = "[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + op + z.who + ChatColor.WHITE + ": /" + ChatColor.DARK_GREEN + z.commandargs[0].replace("&r0", ";") + ChatColor.GRAY;
							if(z.commandargs.length > 1)
							{
								for(int c = 1; c < z.commandargs.length; c++)
								{
									t = t + " " + z.commandargs[c].replace("&r0", ";");
								}
							}
							notify(t, cs, out);
						}
						catch(Exception e)
						{
							
						}
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("command-who") && lp.hasPerms(cs, "log.watch.commands"))
				{
					// Needs exactly one argument, a command name. It searches command events of
					// every player at every time and keeps those whose first stored argument
					// equals that name, ignoring case.
					if(!lp.configProvider.enableCommandLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					ArrayList<LCommand> events = new ArrayList<LCommand>();
					int id = PlayerEventType.Command.getValue();
					if(args.length != 2)
					{
						return false;
					}
					for (PlayerEvent l : lp.playerdata.getPlayerEventArray(id,null,null))
					{
						// A record that is not an LCommand or has no arguments throws here and is
						// skipped.
						try
						{
							if(((LCommand)l).commandargs[0].equalsIgnoreCase(args[1]))
							{
								events.add(((LCommand)l));
							}
						}
						catch(Exception e)
						{
							
						}
					}
					if(events.size() == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.command_history.toString() + ":", cs, out);
					for(LCommand z : events)
					{
						ChatColor op = ChatColor.BLUE;
						if(lp.getServer().getOfflinePlayer(z.who).isOp())
						{
							op = ChatColor.RED;
						}
						String t = "[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + op + z.who + ChatColor.WHITE + ": /" + ChatColor.BLUE + z.commandargs[0].replace("&r0", ";") + ChatColor.GRAY;
						if(z.commandargs.length > 1)
						{
							for(int c = 1; c < z.commandargs.length; c++)
							{
								t = t + " " + z.commandargs[c].replace("&r0", ";");
							}
						}
						notify(t, cs, out);
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("death") && lp.hasPerms(cs, "log.watch.death"))
				{
					// Same forms as chat. Each line passes the player and the record's murder
					// field to the kill template; a record that throws is skipped.
					if(!lp.configProvider.enableKillLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.Death.getValue();
					boolean filterPlayer = false;
					LDeath[] events;
					if(args.length <= 1)
					{
						return false;
					}
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						events = Arrays.copyOf(pe,pe.length,LDeath[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LDeath[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LDeath[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LDeath[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LDeath[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.murder_history.toString() + ":", cs, out);
					for(LDeath z : events)
					{
						try
						{
							ChatColor op = ChatColor.BLUE;
							if(lp.getServer().getOfflinePlayer(z.who).isOp())
							{
								op = ChatColor.RED;
							}
							notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + 
									lp.arguMatch(LanguageLoader.LString.player_killed_by.toString(), 
											op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + z.murder + ChatColor.WHITE), cs, out);
						}
						catch(Throwable e)
						{
							
						}
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("gamemode") && lp.hasPerms(cs, "log.watch.gamemode"))
				{
					// Same forms as chat. The old and new game modes are shown by their enum
					// names.
					if(!lp.configProvider.enableGamemodeLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.GameMode.getValue();
					boolean filterPlayer = false;
					LGamemode[] events;
					if(args.length <= 1)
					{
						return false;
					}
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						events = Arrays.copyOf(pe,pe.length,LGamemode[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LGamemode[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LGamemode[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LGamemode[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LGamemode[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.gamemode_history.toString() + ":", cs, out);
					for(LGamemode z : events)
					{
						try
						{
							ChatColor op = ChatColor.BLUE;
							if(lp.getServer().getOfflinePlayer(z.who).isOp())
							{
								op = ChatColor.RED;
							}
							notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + 
									lp.arguMatch(LanguageLoader.LString.player_switched_from_to.toString(), 
											op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + z.old.name() + ChatColor.WHITE, ChatColor.DARK_GREEN + z.new_.name()), cs, out);
						}
						catch(Throwable e)
						{
							
						}
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("world") && lp.hasPerms(cs, "log.watch.world"))
				{
					// Same forms as chat. This branch reuses the gamemode "switched from to"
					// template with the old and new world names.
					if(!lp.configProvider.enableWorldSwitchLogging()){notify(lp.getFeatureDisabledMessage(), cs, out);}
					int id = PlayerEventType.World.getValue();
					boolean filterPlayer = false;
					LWorldswitch[] events;
					if(args.length <= 1)
					{
						return false;
					}
					if(!lp.isNumeric(args[1]))
					{
						filterPlayer = true;
						if(!lp.permissionManager.canLogPlayerEvents(args[1])){notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);return true;}
					}
					if(args.length == 2)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,null,args[1]);
						events = Arrays.copyOf(pe,pe.length,LWorldswitch[].class);
					}
					else if(args.length == 4 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),0, 0, 0),null);
						events = Arrays.copyOf(pe,pe.length,LWorldswitch[].class);
					}
					else if(args.length == 6 & !filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[1]),Integer.parseInt(args[4]), Integer.parseInt(args[5]),0),null);
						events = Arrays.copyOf(pe,pe.length,LWorldswitch[].class);
					}
					else if(args.length == 5 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),0, 0, 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LWorldswitch[].class);
					}
					else if(args.length == 7 && filterPlayer)
					{
						PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id,new TimePointer(Integer.parseInt(args[4]),Integer.parseInt(args[3]),Integer.parseInt(args[2]),Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0),args[1]);
						events = Arrays.copyOf(pe,pe.length,LWorldswitch[].class);
					}
					else
					{
						return false;
					}
					if(events.length == 0)
					{
						notify(ChatColor.DARK_RED + LanguageLoader.LString.no_matches.toString(), cs, out);
					}
					else
					{
						notify(ChatColor.DARK_PURPLE + LanguageLoader.LString.world_switch_history.toString() + ":", cs, out);
					for(LWorldswitch z : events)
					{
						ChatColor op = ChatColor.BLUE;
						if(lp.getServer().getOfflinePlayer(z.who).isOp())
						{
							op = ChatColor.RED;
						}
						notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + 
								lp.arguMatch(LanguageLoader.LString.player_switched_from_to.toString(), 
										op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + z.old.getName() + ChatColor.WHITE, ChatColor.DARK_GREEN + z.new_.getName() + ChatColor.WHITE), cs, out);
					}
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("ore") && lp.hasPerms(cs, "log.watch.ore"))
				{
					// Forms: "ore <player>", "ore <player> <hours>", "ore <player> mineable" and
					// "ore <player> <hours> mineable". hours stays -1 when no hours are given, and
					// percentages are of the total unless "mineable" is given.
					boolean totalmode = true;
					int hours = -1;
					if(args.length < 2)
					{
						return false;
					}
					if(args.length == 3)
					{
						if(lp.isNumeric(args[2]))
						{
							hours = Integer.parseInt(args[2]);
						}
						else
						{
							// In the three-argument form any word other than "mineable" keeps
							// percentages of the total.
							String m = args[2];
							if(m.equalsIgnoreCase("mineable"))
							{
								totalmode = false;
							}
							else
							{
								totalmode = true;
							}
						}
					}
					else if(args.length == 4)
					{
						// In the four-argument form the hours must be numeric, otherwise false.
						// With more than four arguments neither form matches, so the defaults are
						// used.
						if(!lp.isNumeric(args[2]))
						{
							return false;
						}
						hours = Integer.parseInt(args[2]);
						String m = args[3];
						if(m.equalsIgnoreCase("mineable"))
						{
							totalmode = false;
						}
						else
						{
							totalmode = true;
						}					
					}
					String player = args[1];
					if(!lp.permissionManager.canLogModifications(player)){notify(lp.getPermissionMessage(LogPermissionLevel.Modifications_Only), cs, out);return true;}
					// The permission check runs before the map is built, and the player name and
					// hour limit are passed on unchanged.
					OreMap om = lp.methodProvider.buildOreMap(player,hours);
					double bfr = 0d;
					// If the total, or in "mineable" mode the mineable count, is 0, bfr stays 0 and
					// every percentage prints as 0.0.
					if(om.getTotalBlocks() > 0d)
					{
						if(totalmode)
						{
							// bfr turns a count into a percentage. With 200 total blocks bfr is
							// 0.5, so 10 diamonds show 5.0%; in mineable mode with 40 mineable
							// blocks bfr is 2.5, so the same 10 show 25.0%.
							bfr = 100d / om.getTotalBlocks();
						}
						if(!totalmode && om.getMineableBlocks() > 0d)
						{
							bfr = 100d / om.getMineableBlocks();
						}
					}
					String hmsg = lp.arguMatch(LanguageLoader.LString.ore_results.toString(), player);
					// The header template with hours is used only when an hour count was given,
					// that is when hours is not -1.
					if(hours != -1)
					{
						hmsg = lp.arguMatch(LanguageLoader.LString.ore_results_hours.toString(), player, "" + hours);
					}
					notify(hmsg + ":", cs, out);
					// The percentage is printed as a raw double, so 1 hit out of 3 total prints
					// about 33.333333333333336%.
					notify(ChatColor.DARK_GREEN + "Emerald: " + (int)om.getEmeralds()   + " " + LanguageLoader.LString.hit.toString() +" (" + om.getEmeralds() * bfr + "%)", cs, out);
					notify(ChatColor.AQUA       + "Diamond: " + (int)om.getDiamonds()   + " " + LanguageLoader.LString.hit.toString() +" (" + om.getDiamonds() * bfr + "%)", cs, out);
					notify(ChatColor.GOLD       + "Gold: "    + (int)om.getGold()       + " " + LanguageLoader.LString.hit.toString() +" (" + om.getGold() * bfr + "%)", cs, out);
					notify(ChatColor.GRAY       + "Iron: "    + (int)om.getIron()       + " " + LanguageLoader.LString.hit.toString() +" (" + om.getIron() * bfr + "%)", cs, out);
					notify(ChatColor.DARK_RED   + "Redstone: "+ (int)om.getRedstone()   + " " + LanguageLoader.LString.hit.toString() +" (" + om.getRedstone() * bfr + "%)", cs, out);
					notify(ChatColor.DARK_BLUE  + "Lapis: "   + (int)om.getLapis()      + " " + LanguageLoader.LString.hit.toString() +" (" + om.getLapis() * bfr + "%)", cs, out);
					notify(ChatColor.DARK_GRAY  + "Coal: "    + (int)om.getCoal()       + " " + LanguageLoader.LString.hit.toString() +" (" + om.getCoal() * bfr + "%)", cs, out);
					// Each extra mineable block is labelled with getValue2 followed by getValue1.
					// Its count is cast to int before being multiplied by bfr. A key with no entry
					// in getOthers gives null here, and the outer catch reports it.
					for(BlockData key : lp.mineables.getKeys())
					{
						notify(lp.mineables.getValue2(key) + lp.mineables.getValue1(key) + ": "+ ((int)om.getOthers().get(key).doubleValue()) + " " + LanguageLoader.LString.hit.toString()+ " (" + (((int)om.getOthers().get(key).doubleValue()) * bfr) + "%)",cs,out);
					}
					// Mineable and total counts are printed without a percentage.
					notify(ChatColor.LIGHT_PURPLE        + "Mineable: "    + (int)om.getMineableBlocks()      + " " + LanguageLoader.LString.hit.toString(), cs, out);
					notify(ChatColor.DARK_PURPLE  + "Total: "    + (int)om.getTotalBlocks()       + " " + LanguageLoader.LString.hit.toString(), cs, out);
					return true;
				}
				else if(args[0].startsWith("clean-") && lp.hasPerms(cs,"log.admin.clean"))
				{
					// The text after "clean-" selects "playerdb" or "logdb", ignoring case. Any
					// other suffix returns false.
					String sn = args[0].substring(6);
					int day = 0;
					int month = 0;
					int year = 0;
					int hour = 0;
					int minute = 0;
					LDatabase ldb;
					if(sn.equalsIgnoreCase("playerdb"))
					{
						ldb = lp.playerdata;
					}
					else if(sn.equalsIgnoreCase("logdb"))
					{
						ldb = lp.logdata;
					}
					else
					{
						return false;
					}
					// With no further arguments the whole database is erased and its reader reset.
					if(args.length == 1)
					{
						ldb.erase();
						ldb.resetReader();
						notify(lp.arguMatch(LanguageLoader.LString.database_cleared_successfully.toString(), ldb.getName()),cs,out);
						return true;
					}
					else if(args.length >= 4)
					{
						// Four or more arguments give day, month and year; exactly six add hour
						// and minute. With two or three arguments every field stays 0, and with
						// five the extra argument is ignored.
						day = Integer.parseInt(args[1]);
						month = Integer.parseInt(args[2]);
						year = Integer.parseInt(args[3]);
					}
					if(args.length == 6)
					{
						hour = Integer.parseInt(args[4]);
						minute = Integer.parseInt(args[5]);
					}
					// Fields are passed in year, month, day, hour, minute order, with seconds
					// always 0.
					ldb.clean(new TimePointer(year,month,day,hour,minute,0));
					notify(lp.arguMatch(LanguageLoader.LString.database_cleared_successfully.toString(), ldb.getName()),cs,out);
					return true;
				}
				else if(args[0].equalsIgnoreCase("changelog")&& lp.hasPerms(cs, "log.watch.changelog"))
				{
					notify(lp.getChangeLog(),cs,out);
					return true;
				}
				else if(args[0].equalsIgnoreCase("tm")&& lp.hasPerms(cs, "log.admin.settings"))
				{
					// Turning off kills the current worker, which drains what it already holds and
					// then stops. It also installs a fresh, unstarted LThread, because a Thread
					// can be started only once, and sets the config value.
					if(lp.configProvider.enableMultithreading())
					{
						lp.configProvider.setEnableMultithreading(false);
						lp.l.kill();
						lp.l = new LThread(lp);
						lp.getConfig().set("general.enableMultithreading", false);
						notify(lp.arguMatch(LanguageLoader.LString.q_toggled_off.toString(), "Multithreading"),cs,out);
					}
					else
					{
						lp.configProvider.setEnableMultithreading(true);
						// Turning on starts lp.l, which after an earlier off toggle is the fresh
						// instance made there.
						lp.l.start();
						lp.getConfig().set("general.enableMultithreading", true);
						notify(lp.arguMatch(LanguageLoader.LString.q_toggled_on.toString(), "Multithreading"),cs,out);
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("tt") && lp.hasPerms(cs, "log.admin.tooltoggle"))
				{
					// The console gets no reply here, and true suppresses the usage hint.
					if(isConsoleSender(cs)){return true;}
					if(lp.hasToolsEnabled(cs))
					{
						lp.setToolsEnabled(cs, false);
						notify(lp.arguMatch(LanguageLoader.LString.q_toggled_off.toString(), "Tools"),cs,out);
					}
					else
					{
						lp.setToolsEnabled(cs, true);
						notify(lp.arguMatch(LanguageLoader.LString.q_toggled_on.toString(), "Tools"),cs,out);
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("enderchest") && lp.hasPerms(cs,"log.watch.enderchest"))
				{
					if(args.length != 2){return false;}
					if(isConsoleSender(cs)){return true;}
					String target = args[1];
					Player p;
					// makePlayer returning null means the target could not be loaded, and the
					// sender is told so.
					if((p = lp.makePlayer(target))==null){notify(ChatColor.RED + LanguageLoader.LString.data_could_not_be_loaded.toString(),cs,out);return true;}
					// The sender is looked up as an online player by name and added to the
					// read-only list at most once, before the target's ender chest is opened.
					Player s = Bukkit.getPlayer(cs.getName());
					if(!lp.isInReadOnlyMode(s)){lp.readOnlyMode.add(s);}
					s.openInventory(p.getEnderChest());
					return true;
				}
				else if(args[0].equalsIgnoreCase("inventory") && lp.hasPerms(cs,"log.watch.inventory"))
				{
					if(args.length != 2){return false;}
					if(isConsoleSender(cs)){return true;}
					String target = args[1];
					Player p;
					if((p = lp.makePlayer(target))==null){notify(ChatColor.RED + LanguageLoader.LString.data_could_not_be_loaded.toString(),cs,out);return true;}
					Player s = Bukkit.getPlayer(cs.getName());
					// Same steps as the enderchest branch, but the target's main inventory is
					// opened.
					if(!lp.isInReadOnlyMode(s)){lp.readOnlyMode.add(s);}
					s.openInventory(p.getInventory());
					return true;
				}
				else if(args[0].equalsIgnoreCase("position") && lp.hasPerms(cs,"log.watch.position"))
				{
					// Wrong arity returns true here, so unlike enderchest no usage hint is shown.
					// This branch also works from the console.
					if(args.length != 2){return true;}
					Player p = lp.makePlayer(args[1]);
					if(p!=null)
					{
						Location loc = p.getLocation();
						// Coordinates are cast to int and shown in yellow, with aqua between them.
						notify(ChatColor.AQUA + lp.arguMatch(LanguageLoader.LString.position_xyz.toString(), "" + ChatColor.YELLOW + (int)loc.getX() + ChatColor.AQUA,"" + ChatColor.YELLOW + (int)loc.getY() + ChatColor.AQUA,"" + ChatColor.YELLOW + (int)loc.getZ() + ChatColor.AQUA, ChatColor.YELLOW + loc.getWorld().getName() + ChatColor.AQUA), cs, out);
					}
					else
					{
						notify(ChatColor.RED + LanguageLoader.LString.data_could_not_be_loaded.toString(),cs,out);return true;
					}
					return true;
				}
				else if(args[0].equalsIgnoreCase("worldinfo") && lp.hasPerms(cs,"log.watch.worldinfo"))
				{
					// Uses the world the sending player is in, so the console is ignored with a
					// true result.
					if(isConsoleSender(cs)){return true;}
					World w = Bukkit.getPlayer(cs.getName()).getWorld();
					notify(ChatColor.AQUA + lp.arguMatch(LanguageLoader.LString.obj_name.toString(), ChatColor.YELLOW + w.getName() + ChatColor.AQUA), cs, out);
					// The seed is shown as the full long. The time is below 24000, so its int cast
					// keeps it whole.
					notify(ChatColor.GREEN + lp.arguMatch(LanguageLoader.LString.obj_seed.toString(), ChatColor.YELLOW + "" + w.getSeed() + ChatColor.GREEN), cs, out);
					notify(ChatColor.AQUA + lp.arguMatch(LanguageLoader.LString.obj_ticks.toString(), ChatColor.YELLOW + "" + (int)w.getTime() + ChatColor.AQUA), cs, out);
					return true;
				}
				else if(args[0].equalsIgnoreCase("reload-config") && lp.hasPerms(cs,"log.admin.reloadconfig"))
				{
					// Reloads the configuration without sending any confirmation.
					lp.configProvider.reload();
					return true;
				}
				else if((args[0].equalsIgnoreCase("rollback")||args[0].equalsIgnoreCase("we-rollback")) && lp.hasPerms(cs,"log.admin.rollback"))
				{
					// Forms: "<world>", or "<world> [<player>] [up to six numbers]". The numbers
					// fill the time array in year, month, day, hour, minute, second order, the
					// order in which TimePointer is called below.
					if(reader.count()==0)
					{
						return false;
					}
					boolean worldEditMode = false;
					if(args[0].equalsIgnoreCase("we-rollback")){worldEditMode = true;}
					if(worldEditMode & !lp.isWorldEditEnabled())
					{
						return false;
					}
					String world=null;
					String player=null;
					Location[] c = null;
					int[] time = new int[6];
					time[0] = 0;
					time[1] = 0;
					time[2] = 0;
					time[3] = 0;
					time[4] = 0;
					time[5] = 0;
					// With only a world given, every time field stays 0 and no player filter is
					// set.
					if(reader.count() != 1)
					{
						if(reader.count() < 2)
						{
							return false;
						}
						world = reader.getNext();
						// A non-numeric argument after the world is taken as the player filter.
						if(!LogEx.i.isNumeric(reader.getCopyOfNext()))
						{
							player = reader.getNext();
						}
						// ref marks where the numbers begin, so qw is 0 for the first number. For
						// example, "w p 10 2 3" fills time as {10, 2, 3, 0, 0, 0}; a seventh
						// number or any non-number returns false.
						int ref = reader.index();
						while(reader.hasMoreArguments())
						{
							if(!LogEx.i.isNumeric(reader.getCopyOfNext()))
							{
								return false;
							}
							int qw = reader.index() - ref;
							if(qw > 5){return false;}
							time[qw] = Integer.parseInt(reader.getNext());
						}
					}
					else
					{
						world = reader.getNext();
					}
					// WorldEdit mode needs a selection. The cuboid filter is the selection's
					// minimum and maximum points.
					if(worldEditMode && !LWEListener.checkSelection(Bukkit.getPlayer(cs.getName())))
					{
						notify(ChatColor.RED + LanguageLoader.LString.we_no_selection.toString(), cs, out);
						return true;
					}
					if(worldEditMode && LWEListener.checkSelection(Bukkit.getPlayer(cs.getName())))
					{
						c = new Location[]
										{
								LWEListener.getSelection(Bukkit.getPlayer(cs.getName())).getMinimumPoint(),
								LWEListener.getSelection(Bukkit.getPlayer(cs.getName())).getMaximumPoint()
										};
					}
					// An unknown world name ends the command with true and no message.
					if(!LogEx.existsWorld(world))
					{
						return true;
					}
					// The player and cuboid filters are applied only when set. rollback returns
					// the count that the blocks_restored message shows.
					RollbackTask rollbackTask = new RollbackTask(lp, Bukkit.getWorld(world), new TimePointer(time[0],time[1],time[2],time[3],time[4],time[5]));
					if(player != null)
					{
						rollbackTask.setPlayerFilter(player);
					}
					if(c != null)
					{
						rollbackTask.setCuboidFilter(c[0], c[1]);
					}
					notify(lp.arguMatch(LanguageLoader.LString.blocks_restored.toString(), rollbackTask.rollback() + ""), cs, out);
					return true;
				}
				else if((args[0].equalsIgnoreCase("basiclist") || args[0].equalsIgnoreCase("whitelist") || args[0].equalsIgnoreCase("blacklist")) && lp.hasPerms(cs,"log.admin.permissionmanager"))
				{
					// The permission check sits in this condition, so without it the branch is
					// skipped and the command returns false.
					return handleListCommand(cs,command,commandLabel,args,out);
				}
				else if(args[0].equalsIgnoreCase("statistics") && lp.hasPerms(cs,"log.watch.statistics"))
				{
					// With statistics off, the sender gets a red notice instead of the statistics.
					if(lp.configProvider.enableStatistics())
					{
						lp.statisticsProvider.showStatistics(cs,out);
					}
					else
					{
						notify(ChatColor.RED + LanguageLoader.LString.statistics_disabled.toString(),cs,out);
					}
					return true;
				}
			}
			// Reached for an unknown subcommand, a subcommand whose permission check failed, or a
			// command name other than the three aliases.
			return false;
		}
		catch(Exception e)
		{
			// Parse errors, index errors and failures from database calls all end here. The false
			// result also makes executeCommand print the usage hint.
			notify(ChatColor.RED + LanguageLoader.LString.error_watch_console.toString(), cs, out);
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * basiclist installs a BasicListManager without loading it. A bare whitelist or blacklist
	 * installs that manager and loads it. "add <player> [level]" and "remove <player>" act on
	 * whichever manager is currently installed and then save it.
	 */
	private boolean handleListCommand(CommandSender cs, Command command,
			String commandLabel, String[] args, LDatabase out) {
		if(args[0].equalsIgnoreCase("basiclist"))
		{
			lp.permissionManager = new BasicListManager();
			return true;
		}
		else if(args[0].equalsIgnoreCase("whitelist"))
		{
			if(args.length==1)
			{
				lp.permissionManager = new WhitelistManager();
				lp.permissionManager.load();
				return true;
			}
			else if(args.length > 1 && args.length >= 3)
			{
				String player = args[2];
				if(args[1].equalsIgnoreCase("add"))
				{
					// The level defaults to Everything. A numeric fourth argument is mapped
					// through getByValue instead, and a non-numeric one keeps the default.
					LogPermissionLevel pl = LogPermissionLevel.Everything;
					if(args.length == 4)
					{
						if(lp.isNumeric(args[3]))
						{
							pl = LogPermissionLevel.getByValue(Integer.parseInt(args[3]));
						}
					}
					lp.permissionManager.addToList(player, pl);
					lp.permissionManager.save();
					return true;
				}
				else if(args[1].equalsIgnoreCase("remove"))
				{
					// Any action other than add or remove falls through to false, as does an
					// argument count of two.
					lp.permissionManager.removeFromList(player);
					lp.permissionManager.save();
					return true;
				}
			}
		}
		else if(args[0].equalsIgnoreCase("blacklist"))
		{
			if(args.length==1)
			{
				lp.permissionManager = new BlacklistManager();
				lp.permissionManager.load();
				return true;
			}
			else if(args.length > 1 && args.length >= 3)
			{
				String player = args[2];
				if(args[1].equalsIgnoreCase("add"))
				{
					LogPermissionLevel pl = LogPermissionLevel.Everything;
					if(args.length == 4)
					{
						if(lp.isNumeric(args[3]))
						{
							pl = LogPermissionLevel.getByValue(Integer.parseInt(args[3]));
						}
					}
					lp.permissionManager.addToList(player, pl);
					lp.permissionManager.save();
					return true;
				}
				else if(args[1].equalsIgnoreCase("remove"))
				{
					lp.permissionManager.removeFromList(player);
					lp.permissionManager.save();
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Each line goes to the sender with colours and, when a command file is open, to that file
	 * with chat colours stripped.
	 */
	void notify(String msg, CommandSender sender,LDatabase out)
	{
		sender.sendMessage(msg);
		if(out!=null){out.write(Converter.filterChatColors(msg));}
	}
	private void notify(String[] msg,CommandSender sender,LDatabase out)
	{
		// The whole array is sent to the sender, and each line is written to the file separately.
		sender.sendMessage(msg);
		if(out!=null){for(String s:msg){out.write(Converter.filterChatColors(s));}}
	}
	/**
	 * Sets 'running' to false, so the worker loop ends after the queued tasks are processed.
	 */
	public void kill()
	{
		// The thread is not interrupted, so the loop notices the cleared flag after at most one
		// 100 ms sleep.
		running = false;
	}
}
