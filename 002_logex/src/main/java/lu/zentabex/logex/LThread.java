/*
 * Runs LogEx's queued work: block-click events that show a block's details or its change history,
 * and /log command requests that query, clean or roll back the logged databases, change settings
 * or open player inventories. Callers hand work to queueEvent or queueCommand. With multithreading
 * enabled, the item joins a synchronized list that run() drains on this thread, events first;
 * otherwise it executes at once on the caller's thread. Command replies go through notify, which
 * sends each line to the sender and, when the bundle allows a log, also writes it without colors
 * to a per-command LDatabase file. The running flag is shared with kill(), and the tm branch
 * replaces a killed worker with a fresh instance.
 */
package lu.zentabex.logex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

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
import lu.zentabex.logex.languages.LanguageLoader;
import lu.zentabex.logex.languages.LanguageLoader.LString;
import lu.zentabex.logex.listhandler.BasicListManager;
import lu.zentabex.logex.listhandler.BlacklistManager;
import lu.zentabex.logex.listhandler.WhitelistManager;
import lu.zentabex.logex.util.ArrayReader;
import lu.zentabex.logex.util.CommandBundle;
import lu.zentabex.logex.util.Converter;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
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
 * Worker thread that owns both work queues; the tm branch kills the instance kept in lp.l and
 * stores a new one there.
 */
public final class LThread extends Thread {

	/**
	 * Plugin instance; every branch reads its config provider, databases, permission manager and
	 * message helpers through it.
	 */
	LogEx lp;
	
	/**
	 * Pending events, appended by queueEvent from other threads and removed only by run(); the
	 * synchronized wrapper makes each single add, get, size or remove call atomic.
	 */
	private List<Event> eventQueue;
	/**
	 * Pending command bundles, handled like eventQueue but only after that queue is empty.
	 */
	private List<CommandBundle> commandQueue;
	/**
	 * Volatile so that the write in kill(), made from another thread, is seen by the polling loop
	 * in run().
	 */
	private volatile boolean running = true;
	
	/**
	 * Both queues start empty, and nothing is drained until start() is called on this thread.
	 */
	LThread(LogEx lp){
		this.lp = lp;
		eventQueue = Collections.synchronizedList(new ArrayList<Event>());
		commandQueue = Collections.synchronizedList(new ArrayList<CommandBundle>());
	}
	
	/**
	 * Loops until kill() is called. Each pass idles until work arrives, then empties the event
	 * queue and then the command queue. The inner drain loops do not check running, so items
	 * already queued when kill() is called still run in that pass.
	 */
	@Override
	public void run(){
		while (running){
			// Polls every 100 ms while both queues are empty, until kill() clears running.
			while (running && eventQueue.size() == 0 && commandQueue.size() == 0){
				// An interrupt only ends the current sleep early; it is swallowed, and the loop
				// checks running and the queues again.
				try {
					if (running) Thread.sleep(100);
				} catch (InterruptedException e) {
					
				}
			}
			
			// Pending events are drained before any queued command. The head item is removed after
			// it has run, or after it has failed.
			while (eventQueue.size() > 0){
				// Only this thread removes items, so index 0 still holds the same item at removal
				// time, even when other threads appended to the list while it ran.
				try {
					executeEvent(eventQueue.get(0));
					eventQueue.remove(0);
				} catch (Exception e) {
					eventQueue.remove(0);
					e.printStackTrace();
				}
			}
			
			// Commands start only once the event queue is empty. Events queued while commands are
			// being drained wait for the next outer pass.
			while (commandQueue.size() > 0){
				try {
					executeCommand(commandQueue.get(0));
					commandQueue.remove(0);
				} catch (Exception e) {
					commandQueue.remove(0);
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * True only for the server console, which has no world, inventory or tool state; branches that
	 * need a player return early for it.
	 */
	boolean isConsoleSender(CommandSender s){
		return s instanceof ConsoleCommandSender;
	}
	
	/**
	 * With multithreading enabled, the event is queued and the call returns at once. Otherwise it
	 * runs now on the caller's thread, and an IOException reaches the caller instead of being
	 * printed by run().
	 */
	public void queueEvent(Event e) throws IOException{
		if (lp.configProvider.enableMultithreading()) eventQueue.add(e);
		else executeEvent(e);
	}
	
	/**
	 * Acts only on LogExMaterialEvent; any other Event passes through with no effect. The event's
	 * type picks the reply that is sent to the clicking player.
	 */
	private void executeEvent(Event raw) throws IOException{
		if (raw instanceof LogExMaterialEvent){
			LogExMaterialEvent e = (LogExMaterialEvent) raw;
			// 2: block details, 3: ignored, 0 and 1: modification history of the clicked block
			switch (e.getType()){
			case 2:
			{
				Block b = e.getClickedLocation().getBlock();
				int build = 0;
				int destroyed = 0;
				// Statistics count every logged modification with the same block id and data value
				// as the clicked block, in any world and at any place. Break records raise
				// destroyed and place records raise build. A record that throws while it is being
				// read is skipped.
				if (lp.configProvider.enableStatistics()){
					for (Modification m : lp.logdata.getModificationArray()){
						try {
							if (m.getBlockID() == b.getType().getId() && m.getData() == b.getData()){
								if (m.getPlaced().equals(Modification.ModificationState.Breaked)) destroyed++;
								else if (m.getPlaced().equals(Modification.ModificationState.Placed)) build++;
							}
						} catch (Exception ex) {
						}
					}
				}
				// Prints type id:data and the material name, then the coordinates cast to int and
				// the world name. Block locations are whole numbers, so the casts lose nothing.
				e.getPlayer().sendMessage(ChatColor.AQUA + "Block-ID: " + ChatColor.YELLOW + String.valueOf(b.getTypeId()) + ":" + Byte.valueOf(b.getData()).toString() + ChatColor.AQUA + " [" + ChatColor.YELLOW + b.getType().toString() + ChatColor.AQUA + "]");
				e.getPlayer().sendMessage(ChatColor.AQUA + "Location: X" + ChatColor.YELLOW + (int)b.getLocation().getX() + ChatColor.AQUA + " Y" + ChatColor.YELLOW + (int)b.getLocation().getY() + ChatColor.AQUA + " Z" + ChatColor.YELLOW + (int)b.getLocation().getZ());
				e.getPlayer().sendMessage(ChatColor.AQUA + "World: " + ChatColor.YELLOW + b.getLocation().getWorld().getName());
				// The two count lines appear only when statistics are enabled, matching the loop
				// above. arguMatch puts the yellow number into the language string's placeholder
				// and then restores the line's color.
				if (lp.configProvider.enableStatistics()) e.getPlayer().sendMessage(ChatColor.GREEN + lp.arguMatch(LString.build_count.toString(), ChatColor.YELLOW + "" + build + ChatColor.GREEN));
				if (lp.configProvider.enableStatistics()) e.getPlayer().sendMessage(ChatColor.RED + lp.arguMatch(LString.destroy_count.toString(), ChatColor.YELLOW + "" + destroyed + ChatColor.RED));
			return;
			}
			case 3:
				return;
			default:
			{
				// The default case also receives types other than 0 and 1; they are dropped here,
				// so only the two history types go on.
				if(e.getType()!=0&&e.getType()!=1){
					return;
				}
				
				// The history lists every modification recorded at exactly this block's integer x,
				// y and z in the same world, in the order the modification array returns them.
				Block b = e.getClickedLocation().getBlock();
				if (b!=null){
					final Player p = e.getPlayer();
					p.sendMessage(ChatColor.DARK_PURPLE + LString.block_changes.toString() + ":");
					int rx = b.getX();
					int ry = b.getY();
					int rz = b.getZ();
					
					ArrayList<Modification> mod = new ArrayList<Modification>();
					// If reading the array throws, the scan stops, but matches found before the
					// failure are still shown.
					try{	
						for (Modification m : lp.logdata.getModificationArray()){
							if (m.matchesWithLocation(rx, ry, rz, b.getWorld().getName())) mod.add(m);
						}
					}catch (Exception ex){
					
					}
					
					// An empty result still gets the header, followed by a single no-matches line.
					if (mod.size() == 0){
						p.sendMessage(ChatColor.DARK_RED + "- " + LString.no_matches + ".");
					} else {
						for (int i = 0; i < mod.size(); i++){
							Modification m = mod.get(i);
							// Element 1 of getBlockModificationText is the finished text line;
							// element 0, a color, is not needed here.
							p.sendMessage(lp.getBlockModificationText(m)[1].toString());
						}
					}
				}
			}
			}
		}
	}
	
	/**
	 * Same dispatch as queueEvent: queued when multithreading is enabled, otherwise run at once on
	 * the caller's thread.
	 */
	public void queueCommand(CommandBundle b){
		if (lp.configProvider.enableMultithreading()) commandQueue.add(b);
		else executeCommand(b);
	}
	
	/**
	 * Runs one bundle. It opens the optional output file, dispatches to handleCommand, prints the
	 * usage hint when the command was not handled, and reports where the output was saved.
	 */
	private void executeCommand(CommandBundle b){
		
		LDatabase out = null;
		
		// A log file is opened only when the bundle allows it, in the command log folder under the
		// bundle's file name. If opening fails, out stays null and the command still runs, but its
		// output reaches only the sender.
		if (b.canlog){
			try {
				out = new LDatabase(new File(LFile.command_log_folder.getFile(), b.outputfn), lp);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		// A false result covers unknown subcommands, wrong argument counts, some missing
		// permissions and any exception caught in handleCommand. All of them end in the same '/log
		// <number>' hint.
		if (!handleCommand(b.sender, b.command, b.commandLabel, b.args, out)){
			b.sender.sendMessage(LString.how_to_get_commands + ":");
			b.sender.sendMessage("/log <number>");
		}
		// The saved-at line reaches the sender only; it bypasses notify, so it is not written into
		// the file it names.
		if (out != null){
			b.sender.sendMessage(lp.arguMatch(LString.saved_at.toString(), out.getFile().getAbsolutePath()));
		}
	}
	
	/**
	 * Dispatches on the command name and then on the first argument. Most branches test the
	 * permission inside the branch condition, so a sender without it falls through the later
	 * branches and finally gets false. Every exception thrown in the method, such as a
	 * NumberFormatException from a date argument, is caught at the end.
	 */
	private boolean handleCommand(CommandSender cs, Command command, String commandLabel,String[] args, LDatabase out) {
		try{
			ArrayReader reader = null;
			// reader walks the arguments after the subcommand, so for '/log rollback w1 5' it
			// holds 'w1' and '5'. It stays null when there are no arguments, a case that only the
			// help branch meets.
			if (args.length>=1) reader = new ArrayReader(Arrays.copyOfRange(args, 1, args.length));
		
			// The three command names share one handler, and the name is lower-cased into the help
			// page header.
			if (command.getName().equalsIgnoreCase("log") || command.getName().equalsIgnoreCase("logex") || command.getName().equalsIgnoreCase("l")){
				if (args.length == 0){
					// No arguments show help page 0.
					notify(lp.getHelpPage("/" + command.getName().toLowerCase(),0), cs, out);
					return true;
				} else if (lp.isNumeric(args[0])){
					// The user's page number counts from one: '/log 2' asks lp.getHelpPage for
					// page 1.
					notify(lp.getHelpPage("/" + command.getName().toLowerCase(), Integer.parseInt(args[0])-1), cs, out);
					return true;
				} else if (args[0].equalsIgnoreCase("set-language")){
					if (args.length != 2) return false;
					// Here the permission is checked after the name has matched, so a missing
					// permission returns false and the sender gets the usage hint.
					if (!lp.hasPerms(cs, "log.admin.setlanguage")) return false;
					LanguageLoader.latestInstance.setLanguage(args[1], cs);
					return true;
				} else if (args[0].equalsIgnoreCase("reload-databases") && lp.hasPerms(cs, "log.admin.reloaddb")){
					try{
						// Both databases are closed before either is reset. A failure is reported
						// and printed but still counts as handled, so no usage hint follows it.
						lp.logdata.closeAll();
						lp.playerdata.closeAll();
						lp.logdata.resetAll();
						lp.playerdata.resetAll();
						notify(LString.db_reload_success.toString(), cs, out);
						return true;
					} catch (Exception e){
						notify(LString.error_watch_console.toString(), cs, out);
						e.printStackTrace();
						return true;
					}
				} else if (args[0].equalsIgnoreCase("self-check") && lp.hasPerms(cs, "log.admin.selfcheck")){
					// Checks the modification and player databases for read access and then for
					// write access, one line per check: green when it passes, red when it fails.
					notify(LString.starting_self_check + "...", cs, out);
					if (lp.logdata.isReadable()) notify(ChatColor.GREEN + lp.arguMatch(LString.is_readable.toString(), LString.modification_db.toString()), cs, out);
					else notify(ChatColor.RED + lp.arguMatch(LString.is_unreadable.toString(), LString.modification_db.toString()), cs, out);
					if (lp.playerdata.isReadable()) notify(ChatColor.GREEN + lp.arguMatch(LString.is_readable.toString(), LString.player_db.toString()), cs, out);
					else notify(ChatColor.RED + lp.arguMatch(LString.is_unreadable.toString(), LString.player_db.toString()), cs, out);
					if (lp.logdata.isWriteable()) notify(ChatColor.GREEN + lp.arguMatch(LString.is_writeable.toString(), LString.modification_db.toString()), cs, out);
					else notify(ChatColor.RED + lp.arguMatch(LString.is_unwriteable.toString(), LString.modification_db.toString()), cs, out);
					if (lp.playerdata.isWriteable()) notify(ChatColor.GREEN + lp.arguMatch(LString.is_writeable.toString(), LString.player_db.toString()), cs, out);
					else notify(ChatColor.RED + lp.arguMatch(LString.is_unwriteable.toString(), LString.player_db.toString()), cs, out);
					notify(LString.self_check_finished_1 + "!", cs, out);
					notify(LString.self_check_finished_2 + "!", cs, out);
					return true;
				} else if (args[0].equalsIgnoreCase("chat") && lp.hasPerms(cs, "log.watch.chat")){
					// The disabled notice does not end the branch; the stored chat history is
					// still queried below.
					if (!lp.configProvider.enableChatLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					// This shape is shared by the chat, spawnegg, mobkill, login, command, death,
					// gamemode and world branches. A non-numeric args[1] is a player name and must
					// pass the permission manager. The accepted counts are 2 (args[1] passed as
					// the name, no time), 4 or 6 without a name and 5 or 7 with one; any other
					// count returns false.
					int id = PlayerEventType.Chat.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LChat[] events;
						// Only this case passes no TimePointer, so the query is limited by player
						// alone.
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							// copyOf with a target class builds a typed array; an element that is
							// not an LChat throws ArrayStoreException, which the outer catch
							// reports as an error.
							events = Arrays.copyOf(pe, pe.length, LChat[].class);
						} else if (args.length == 4 & !filterPlayer){
							// Example: '/log chat 5 3 20' has four arguments and no name, so the
							// TimePointer gets 20, 3, 5, followed by zero hour, minute and second.
							// This is the same order in which the clean branch passes year, month
							// and day.
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LChat[].class);
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LChat[].class);
						} else if (args.length == 5 && filterPlayer){
							// With a name in args[1], every time argument moves one place to the
							// right: args[4], args[3] and args[2] give the date, and args[5] and
							// args[6] give the hour and minute.
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LChat[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LChat[].class);
						} else return false;
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.chat_history.toString() + ":", cs, out);
						for (LChat z : events){
							ChatColor op = ChatColor.BLUE;
							// Operators' names are shown red and others blue. The lookup goes
							// through getOfflinePlayer, so it also covers players who are not
							// online.
							if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
							// Each line reads '[date time] name: message', and every '&r0' in the
							// stored message is turned back into a semicolon before it is shown.
							notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + op + z.who + ChatColor.WHITE + ": " + z.msg.replace("&r0", ";"), cs, out);
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("block") && lp.hasPerms(cs, "log.watch.block")){
					// blockID stays -1 until a material name or a number resolves it, so -1 means
					// nothing matched.
					int blockID = -1;
					String player = null;
					ArrayList<String> sug = new ArrayList<String>(); //Suggestions
					if (!lp.isNumeric(args[1])){
						// Names are matched without regard to case. Materials whose names start
						// with the argument become suggestions, but the loop stops at an exact
						// match. So '/log block diam' lists names such as DIAMOND and DIAMOND_ORE,
						// while '/log block diamond' resolves at once.
						for (Material m : Material.values()){
							if (m.name().equalsIgnoreCase(args[1])){
								blockID = m.getId();
								break;
							}
							if (m.name().toUpperCase().startsWith(args[1].toUpperCase())) sug.add(m.name());
						}
					}
					else blockID = Integer.parseInt(args[1]);
					// Unresolved input returns true either way, so no usage hint follows the
					// suggestion list or the no-matches line.
					if (blockID == -1){
						if (sug.size()>0){
							notify(ChatColor.RED + LString.no_results_found_suggestions.toString(), cs, out);
							for (String s : sug){
								notify(ChatColor.GREEN + " * " + ChatColor.YELLOW + s, cs, out);
							}
							return true;
						} else {
							notify(ChatColor.RED + LString.no_matches.toString(), cs, out);
						}
						return true;
					}
					// An optional third argument limits the results to one player, compared
					// without regard to case, and that player must pass the modification
					// permission check.
					if (args.length >= 3){
						player = args[2];
					}
					if(player != null && !lp.permissionManager.canLogModifications(player)){
						notify(lp.getPermissionMessage(LogPermissionLevel.Modifications_Only), cs, out);
						return true;
					}
					ArrayList<Modification> res = new ArrayList<Modification>();
					// Scans the whole modification array once and keeps records with the same
					// block id, whatever their data value or world.
					for (Modification m : lp.logdata.getModificationArray()){
						boolean add = false;
						if (player == null && m.getBlockID() == blockID) add = true;
						else if (player != null && m.getBlockID() == blockID &&	player.equalsIgnoreCase(m.getWho())) add = true;
						if (add) res.add(m);
					}
					notify(ChatColor.DARK_PURPLE + LString.block_changes.toString() + ":", cs, out);
					if (res.size() == 0){
						notify(ChatColor.DARK_RED + "- " + LString.no_matches + ".", cs, out);
					} else {	
						for (Modification m : res){
							// Each line reuses the modification text and appends its position,
							// restoring the color from element 0 after each yellow value. A record
							// that fails to format is skipped without a message.
							try{
								Object[] mt = lp.getBlockModificationText(m);
								ChatColor moe = (ChatColor) mt[0];
								notify(mt[1].toString() + " (" + lp.arguMatch(LString.position_xyz.toString(),ChatColor.YELLOW + "" + (int)m.getLocation().getX() + moe,ChatColor.YELLOW + "" + (int)m.getLocation().getY() + moe,ChatColor.YELLOW + "" + (int)m.getLocation().getZ() + moe,ChatColor.YELLOW + m.getLocation().getWorld().getName() + moe) + ")", cs, out);
							} catch(Exception e){}
						}
					}
					return true;
				} else if (args[0].equalsIgnoreCase("spawnegg") && lp.hasPerms(cs, "log.watch.spawneggs")){
					if (!lp.configProvider.enableSpawneggLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					int id = PlayerEventType.Spawnegg.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LSpawnegg[] events;
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							events = Arrays.copyOf(pe, pe.length, LSpawnegg[].class);
						} else if (args.length == 4 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LSpawnegg[].class);	
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LSpawnegg[].class);
						} else if (args.length == 5 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LSpawnegg[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LSpawnegg[].class);
						} else return false;
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.spawnegg_history.toString() + ":", cs, out);
						for (LSpawnegg z : events){
							ChatColor op = ChatColor.BLUE;
							if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
							// arguMatch fills the template's four slots in order: player, spawned
							// type, X/Y/Z with the coordinates cast to int, and the world name.
							notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + lp.arguMatch(LString.herobrine_spawned_that_at.toString(), op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + z.spawnedType + ChatColor.WHITE, ChatColor.DARK_GREEN + "X:" + (int)z.loc.getX() + " Y:" + (int)z.loc.getY() + " Z:" + (int)z.loc.getZ() + ChatColor.WHITE, ChatColor.DARK_GREEN + z.loc.getWorld().getName() + ChatColor.WHITE), cs, out);
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("mobkill") && lp.hasPerms(cs, "log.watch.mobkills")){
					if (!lp.configProvider.enableMobKillLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					int id = PlayerEventType.MobKill.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LMobKill[] events;
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							events = Arrays.copyOf(pe, pe.length, LMobKill[].class);
						} else if (args.length == 4 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LMobKill[].class);
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LMobKill[].class);
						} else if (args.length == 5 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LMobKill[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LMobKill[].class);
						} else return false;
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.mobkill_history.toString() + ":", cs, out);
						for (LMobKill z : events){
							ChatColor op = ChatColor.BLUE;
							if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
							// The mob kill template takes the mob name first and the player
							// second, the reverse of the spawn egg order.
							notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + lp.arguMatch(LString.mob_killed_at.toString(), ChatColor.DARK_GREEN + z.mobName + ChatColor.WHITE, op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + "X:" + (int)z.loc.getX() + " Y:" + (int)z.loc.getY() + " Z:" + (int)z.loc.getZ() + ChatColor.WHITE, ChatColor.DARK_GREEN + z.loc.getWorld().getName() + ChatColor.WHITE), cs, out);
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("login") && lp.hasPerms(cs, "log.watch.logins")){
					if (!lp.configProvider.enableIPLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					int id = PlayerEventType.Login.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LLogin[] events;
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							events = Arrays.copyOf(pe, pe.length, LLogin[].class);
						} else if (args.length == 4 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LLogin[].class);
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LLogin[].class);
						} else if (args.length == 5 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LLogin[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LLogin[].class);
						} else return false;
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.login_history.toString() + ":", cs, out);
						for (LLogin z : events){
							ChatColor op = ChatColor.BLUE;
							if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
							// Login lines show the player and the stored IP address.
							notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + lp.arguMatch(LString.herobrine_logged_in_as.toString(), op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + z.ip + ChatColor.WHITE), cs, out);
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("command") && lp.hasPerms(cs, "log.watch.commands")){
					if (!lp.configProvider.enableCommandLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					int id = PlayerEventType.Command.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LCommand[] events;
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							events = Arrays.copyOf(pe, pe.length, LCommand[].class);
						} else if (args.length == 4 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LCommand[].class);
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LCommand[].class);
						} else if (args.length == 5 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LCommand[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LCommand[].class);
						} else return false;
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.command_history.toString() + ":", cs, out);
						// The first element of commandargs is printed after a slash, and the rest
						// are joined with single spaces, each with '&r0' turned back into a
						// semicolon. Example: 'tp', 'a', 'b' print as '/tp a b'. An event that
						// fails to format is skipped.
						for (LCommand z : events){
							try{
								ChatColor op = ChatColor.BLUE;
								if (lp.getServer().getOfflinePlayer(z.who.toString()).isOp())op = ChatColor.RED;
								String t = "[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + op + z.who + ChatColor.WHITE + ": /" + ChatColor.DARK_GREEN + z.commandargs[0].replace("&r0", ";") + ChatColor.GRAY;
								if (z.commandargs.length > 1){
									for (int c = 1; c < z.commandargs.length; c++){
										t = t + " " + z.commandargs[c].replace("&r0", ";");
									}
								}
								notify(t, cs, out);
							} catch (Exception e){
								
							}
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("command-who") && lp.hasPerms(cs, "log.watch.commands")){
					if (!lp.configProvider.enableCommandLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					// Searches every stored command event, with no time or player filter, for
					// those whose first word equals args[1] without regard to case. It needs
					// exactly two arguments, as in '/log command-who tp'.
					ArrayList<LCommand> events = new ArrayList<LCommand>();
					int id = PlayerEventType.Command.getValue();
					if (args.length == 2){
						for (PlayerEvent l : lp.playerdata.getPlayerEventArray(id, null, null)){
							try{
								// An event that is not an LCommand, or that has no words, throws
								// here and is left out.
								if (((LCommand)l).commandargs[0].equalsIgnoreCase(args[1])) events.add((LCommand) l);
							} catch (Exception e){
								
							}
						}
						if (events.size() == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.command_history.toString() + ":", cs, out);
						for (LCommand z : events){
							ChatColor op = ChatColor.BLUE;
							if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
							String t = "[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + op + z.who + ChatColor.WHITE + ": /" + ChatColor.BLUE + z.commandargs[0].replace("&r0", ";") + ChatColor.GRAY;
							if (z.commandargs.length > 1){
								for (int c = 1; c < z.commandargs.length; c++){
									t = t + " " + z.commandargs[c].replace("&r0", ";");
								}
							}
							notify(t, cs, out);
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("death") && lp.hasPerms(cs, "log.watch.death")){
					if (!lp.configProvider.enableKillLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					int id = PlayerEventType.Death.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LDeath[] events;
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							events = Arrays.copyOf(pe, pe.length, LDeath[].class);
						} else if (args.length == 4 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LDeath[].class);
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LDeath[].class);
						} else if (args.length == 5 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LDeath[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LDeath[].class);
						} else return false;	
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						// Each line names the player and the stored murder value. The death and
						// gamemode loops catch Throwable for each event, so a bad record drops
						// only its own line.
						notify(ChatColor.DARK_PURPLE + LString.murder_history.toString() + ":", cs, out);
						for (LDeath z : events){
							try {
								ChatColor op = ChatColor.BLUE;
								if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
								notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + lp.arguMatch(LString.player_killed_by.toString(), op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + z.murder + ChatColor.WHITE), cs, out);
							} catch (Throwable e) {
								
							}
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("gamemode") && lp.hasPerms(cs, "log.watch.gamemode")){
					if (!lp.configProvider.enableGamemodeLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					int id = PlayerEventType.GameMode.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LGamemode[] events;
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							events = Arrays.copyOf(pe, pe.length, LGamemode[].class);
						} else if (args.length == 4 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LGamemode[].class);
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LGamemode[].class);
						} else if (args.length == 5 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LGamemode[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LGamemode[].class);
						} else return false;		
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.gamemode_history.toString() + ":", cs, out);
						for (LGamemode z : events){
							try {
								ChatColor op = ChatColor.BLUE;
								if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
								// Game modes print by enum name, for example SURVIVAL and
								// CREATIVE.
								GameMode old = z.old;
								GameMode neww = z.new_;
								notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + lp.arguMatch(LString.player_switched_from_to.toString(), op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + old.name() + ChatColor.WHITE, ChatColor.DARK_GREEN + neww.name()), cs, out);
							} catch (Throwable e) {
								
							}
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("world") && lp.hasPerms(cs, "log.watch.world")){
					if (!lp.configProvider.enableWorldSwitchLogging()){
						notify(lp.getFeatureDisabledMessage(), cs, out);
					}
					int id = PlayerEventType.World.getValue();
					boolean filterPlayer = false;
					if (args.length > 1){
						if (!lp.isNumeric(args[1])){
							filterPlayer = true;
							if (!lp.permissionManager.canLogPlayerEvents(args[1])){
								notify(lp.getPermissionMessage(LogPermissionLevel.Player_Events_Only), cs, out);
								return true;
							}
						}
						LWorldswitch[] events;
						if (args.length == 2){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, null, args[1]);
							events = Arrays.copyOf(pe, pe.length, LWorldswitch[].class);
						} else if (args.length == 4 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), 0, 0, 0), null);
							events = Arrays.copyOf(pe, pe.length, LWorldswitch[].class);
						} else if (args.length == 6 & !filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[1]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), 0), null);
							events = Arrays.copyOf(pe, pe.length, LWorldswitch[].class);
						} else if (args.length == 5 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), 0, 0, 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LWorldswitch[].class);
						} else if (args.length == 7 && filterPlayer){
							PlayerEvent[] pe = lp.playerdata.getPlayerEventArray(id, new TimePointer(Integer.parseInt(args[4]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), 0), args[1]);
							events = Arrays.copyOf(pe, pe.length, LWorldswitch[].class);
						} else return false;
						
						if (events.length == 0){
							notify(ChatColor.DARK_RED + LString.no_matches.toString(), cs, out);
							return true;
						}
						notify(ChatColor.DARK_PURPLE + LString.world_switch_history.toString() + ":", cs, out);
						for (LWorldswitch z : events){
							ChatColor op = ChatColor.BLUE;
							if (lp.getServer().getOfflinePlayer(z.who).isOp())op = ChatColor.RED;
							// World switches reuse the player_switched_from_to template, filled
							// with the old and new world names.
							notify("[" + ChatColor.BLUE + z.tp.getDate() + " " + z.tp.getTime() + ChatColor.WHITE + "] " + lp.arguMatch(LString.player_switched_from_to.toString(), op + z.who + ChatColor.WHITE, ChatColor.DARK_GREEN + z.old.getName() + ChatColor.WHITE, ChatColor.DARK_GREEN + z.new_.getName() + ChatColor.WHITE), cs, out);
						}
						return true;
					} else return false;
				} else if (args[0].equalsIgnoreCase("ore") && lp.hasPerms(cs, "log.watch.ore")){
					// The syntax is '/log ore <player> [hours] [mineable]', and hours stays -1
					// when it is not given. The percentage base is the total hit count unless the
					// last argument is 'mineable' in any case; any other word keeps the total
					// base. With four arguments, the third must be numeric or the branch returns
					// false.
					boolean totalmode = true;
					int hours = -1;
					if (args.length < 2) return false;
					if (args.length == 3){
						if (lp.isNumeric(args[2])) hours = Integer.parseInt(args[2]);
						else {
							String m = args[2];
							if (m.equalsIgnoreCase("mineable")) totalmode = false;
							else totalmode = true;
						}
					} else if (args.length == 4){
						if (!lp.isNumeric(args[2])) return false;
						hours = Integer.parseInt(args[2]);
						String m = args[3];
						if (m.equalsIgnoreCase("mineable")) totalmode = false;
						else totalmode = true;
					}
					String player = args[1];
					if(!lp.permissionManager.canLogModifications(player)){
						notify(lp.getPermissionMessage(LogPermissionLevel.Modifications_Only), cs, out);
						return true;
					}
					// The map from getOreData must hold each key read below; a missing key unboxes
					// null, throws, and ends in the generic error message.
					final HashMap<String, Double> hm = lp.methodProvider.getOreData(player, hours);
					
					final double emerald = hm.get("emerald");
					final double diamond = hm.get("diamond");
					final double gold = hm.get("gold");
					final double iron = hm.get("iron");
					final double rs = hm.get("redstone");
					final double lapis = hm.get("lapis");
					final double coal = hm.get("coal");
					final double total = hm.get("total");
					final double mineable = hm.get("mineable");
					
					double bfr = 0; //Blocks fit result
					if (total > 0){
						// bfr turns a hit count into a percentage of the chosen base. For example,
						// with 200 total hits, bfr is 0.5, so 4 diamond hits show as 2.0%. When
						// the chosen base is 0, bfr stays 0 and every percentage shows 0 instead of
						// dividing by zero.
						if (totalmode) bfr = 100.0/total;
						if (!totalmode && mineable > 0) bfr = 100.0/mineable;
					}
					
					// The header names the hours window only when one was given.
					String hmsg = lp.arguMatch(LString.ore_results.toString(), player);
					if (hours != -1){
						hmsg = lp.arguMatch(LString.ore_results_hours.toString(), player, "" + hours);
					}
					
					notify(hmsg + ":", cs, out);
					// The percentage is printed as a raw double, so a share such as 100.0/7 shows
					// many decimal digits.
					notify(ChatColor.DARK_GREEN + "Emerald: " + (int)emerald + " " + LString.hit + " (" + (emerald * bfr) + "%)", cs, out);
					notify(ChatColor.AQUA + "Diamond: " + (int)diamond + " " + LString.hit + " (" + (diamond * bfr) + "%)", cs, out);
					notify(ChatColor.GOLD + "Gold: " + (int)gold + " " + LString.hit + " (" + (gold * bfr) + "%)", cs, out);
					notify(ChatColor.GRAY + "Iron: " + (int)iron + " " + LString.hit + " (" + (iron * bfr) + "%)", cs, out);
					notify(ChatColor.DARK_RED + "Redstone: " + (int)rs + " " + LString.hit + " (" + (rs * bfr) + "%)", cs, out);
					notify(ChatColor.DARK_BLUE + "Lapis: " + (int)lapis + " " + LString.hit + " (" + (lapis * bfr) + "%)", cs, out);
					notify(ChatColor.DARK_GRAY + "Coal: " + (int)coal + " " + LString.hit + " (" + (coal * bfr) + "%)", cs, out);
					// Extra entries come from lp.mineables: value 2 is put in front of value 1 to
					// form the label, and value 1 lower-cased is the key into the ore map. The
					// count is cast to int before it is multiplied by bfr.
					for (int key : lp.mineables.getKeys()){
						notify(lp.mineables.getValue2(key) + lp.mineables.getValue1(key) + ": " + (int)(double)hm.get(lp.mineables.getValue1(key).toLowerCase()) + " " + LString.hit + " (" + ((int)(double)hm.get(lp.mineables.getValue1(key).toLowerCase())*bfr) + "%)", cs, out);
					}
					// The mineable and total lines show counts only, because they are the bases of
					// the percentages.
					notify(ChatColor.LIGHT_PURPLE + "Mineable: " + (int)mineable + " " + LString.hit, cs, out);
					notify(ChatColor.DARK_PURPLE + "Total: " + (int)total + " " + LString.hit, cs, out);
					return true;
				} else if (args[0].startsWith("clean-") && lp.hasPerms(cs, "log.admin.clean")){
					// The database is chosen by the text after the six-character 'clean-' prefix:
					// 'clean-logdb' picks the modification log and 'clean-playerdb' the player
					// data. Any other suffix returns false.
					String sn = args[0].substring(6);
					int day = 0;
					int month = 0;
					int year = 0;
					int hour = 0;
					int minute = 0;
					LDatabase ldb;
					if (sn.equalsIgnoreCase("playerdb")) ldb = lp.playerdata;
					else if (sn.equalsIgnoreCase("logdb")) ldb = lp.logdata;
					else return false;
					
					// With no further arguments, the whole database is erased and its reader is
					// reset.
					if (args.length == 1){
						ldb.erase();
						ldb.resetReader();
						notify(lp.arguMatch(LString.database_cleared_successfully.toString(), ldb.getName()), cs, out);
						return true;
					}
					
					// Time fields start at 0. Four or more arguments set day, month and year, and
					// exactly six also set hour and minute. Example: '/log clean-logdb 5 3 20'
					// cleans with TimePointer(20, 3, 5, 0, 0, 0). Two or three arguments leave
					// every field at 0, and five ignore args[4].
					if (args.length >= 4){
						day = Integer.parseInt(args[1]);
						month = Integer.parseInt(args[2]);
						year = Integer.parseInt(args[3]);
					}
					if (args.length == 6){
						hour = Integer.parseInt(args[4]);
						minute = Integer.parseInt(args[5]);
					}
					
					ldb.clean(new TimePointer(year, month, day, hour, minute, 0));
					notify(lp.arguMatch(LString.database_cleared_successfully.toString(), ldb.getName()), cs, out);
					return true;
				} else if (args[0].equalsIgnoreCase("changelog") && lp.hasPerms(cs, "log.watch.changelog")){
					notify(lp.getChangeLog(), cs, out);
					return true;
				} else if (args[0].equalsIgnoreCase("tm") && lp.hasPerms(cs, "log.admin.settings")){
					// Turning multithreading off stops the worker in lp.l and stores a fresh,
					// unstarted LThread there, because a Thread object can be started only once;
					// the next toggle starts that fresh one. Both directions update the runtime
					// flag and the config value general.enableMultithreading.
					if (lp.configProvider.enableMultithreading()){
						lp.configProvider.setEnableMultithreading(false);
						lp.l.kill();
						lp.l = new LThread(lp);
						lp.getConfig().set("general.enableMultithreading", false);
						notify(lp.arguMatch(LString.q_toggled_off.toString(), "Multithreading"), cs, out);
						return true;
					}
					else{
						lp.configProvider.setEnableMultithreading(true);
						lp.l.start();
						lp.getConfig().set("general.enableMultithreading", true);
						notify(lp.arguMatch(LString.q_toggled_on.toString(), "Multithreading"), cs, out);
						return true;
					}
				} else if (args[0].equalsIgnoreCase("tt") && lp.hasPerms(cs, "log.admin.tooltoggle")){
					// The console has no tool state, so it gets no reply; true keeps the usage
					// hint away as well.
					if (isConsoleSender(cs)) return true;
					if (lp.hasToolsEnabled(cs)){
						lp.setToolsEnabled(cs, false);
						notify(lp.arguMatch(LString.q_toggled_off.toString(), "Tools"), cs, out);
						return true;
					}
					else{
						lp.setToolsEnabled(cs, true);
						notify(lp.arguMatch(LString.q_toggled_on.toString(), "Tools"), cs, out);
						return true;
					}
				} else if (args[0].equalsIgnoreCase("enderchest") && lp.hasPerms(cs, "log.watch.enderchest")){
					// Needs exactly one target name. A console sender is refused without a message
					// because it cannot open an inventory view.
					if (args.length != 2) return false;
					
					if (isConsoleSender(cs)) return true;
					
					String target = args[1];
					
					Player p = null;
					// makePlayer returns null when the target cannot be loaded, which is reported
					// as a load failure.
					if ((p = lp.makePlayer(target)) == null){
						notify(ChatColor.RED + LString.data_could_not_be_loaded.toString(), cs, out);
						return true;
					}
					
					Player s = Bukkit.getPlayer(cs.getName());
					// The viewer is put into readOnlyMode before the target's ender chest opens,
					// and the isInReadOnlyMode check keeps the viewer from being added twice.
					if (!lp.isInReadOnlyMode(s)) lp.readOnlyMode.add(s);
					s.openInventory(p.getEnderChest());
					return true;
				} else if (args[0].equalsIgnoreCase("inventory") && lp.hasPerms(cs, "log.watch.inventory")){
					if (args.length != 2) return false;
					
					if (isConsoleSender(cs)) return true;
					
					String target = args[1];
					
					Player p = null;
					if ((p = lp.makePlayer(target)) == null){
						notify(ChatColor.RED + LString.data_could_not_be_loaded.toString(), cs, out);
						return true;
					}
					
					Player s = Bukkit.getPlayer(cs.getName());
					if (!lp.isInReadOnlyMode(s)) lp.readOnlyMode.add(s);
					// Same flow as the enderchest branch, but it opens the target's main
					// inventory.
					s.openInventory(p.getInventory());
					return true;
				} else if (args[0].equalsIgnoreCase("position") && lp.hasPerms(cs, "log.watch.position")){
					// A wrong argument count returns true, so this branch prints nothing, not even
					// the usage hint.
					if (args.length != 2) return true;
					
					// Works from the console too, and reports the target's coordinates cast to int
					// along with its world name.
					Player p = lp.makePlayer(args[1]);
					if (p != null){
						Location loc = p.getLocation();
						notify(ChatColor.AQUA + lp.arguMatch(LString.position_xyz.toString(), ChatColor.YELLOW + "" + (int)loc.getX() + ChatColor.AQUA, ChatColor.YELLOW + "" + (int)loc.getY() + ChatColor.AQUA, ChatColor.YELLOW + "" + (int)loc.getZ() + ChatColor.AQUA, ChatColor.YELLOW + loc.getWorld().getName() + ChatColor.AQUA), cs, out);
						return true;
					} else {
						notify(ChatColor.RED + LString.data_could_not_be_loaded.toString(), cs, out);
						return true;
					}
				} else if (args[0].equalsIgnoreCase("worldinfo") && lp.hasPerms(cs, "log.watch.worldinfo")){
					if (isConsoleSender(cs)) return true;
					
					// Reports the sender's own current world, which is why the console is
					// excluded.
					World w = Bukkit.getPlayer(cs.getName()).getWorld();
					
					notify(ChatColor.AQUA + lp.arguMatch(LString.obj_name.toString(), ChatColor.YELLOW + w.getName() + ChatColor.AQUA), cs, out);
					// The seed is shown as the full long. The time is below 24000, so its int cast
					// keeps it whole.
					notify(ChatColor.GREEN + lp.arguMatch(LString.obj_seed.toString(), ChatColor.YELLOW + "" + w.getSeed() + ChatColor.GREEN), cs, out);
					notify(ChatColor.AQUA + lp.arguMatch(LString.obj_ticks.toString(), ChatColor.YELLOW + "" + (int)w.getTime() + ChatColor.AQUA), cs, out);
					return true;
				} else if (args[0].equalsIgnoreCase("reload-config") && lp.hasPerms(cs, "log.admin.reloadconfig")){
					// Reloads the configuration without sending any confirmation.
					lp.configProvider.reload();
					return true;
				} else if ((args[0].equalsIgnoreCase("rollback") || args[0].equalsIgnoreCase("we-rollback")) && lp.hasPerms(cs, "log.admin.rollback")){
					// reader supplies a world, then an optional non-numeric player, then up to six
					// numbers for the TimePointer fields. we-rollback also needs WorldEdit to be
					// enabled, or the branch returns false.
					if (reader.count() == 0) return false;
					boolean worldEditMode = false;
					if (args[0].equalsIgnoreCase("we-rollback")) worldEditMode = true;
					if (worldEditMode&!lp.isWorldEditEnabled()) return false;
					String world = null;
					String player = null;
					Location[] c = null;
					// Time fields that are not given stay 0.
					int[] time = new int[6];
					time[0] = 0;
					time[1] = 0;
					time[2] = 0;
					time[3] = 0;
					time[4] = 0;
					time[5] = 0;
					// With one argument, only the world is set.
					if (reader.count() == 1){
						world = reader.getNext();
					} else if (reader.count() >= 2){
						world = reader.getNext();
						if (!LogEx.i.isNumeric(reader.getCopyOfNext())){
							player = reader.getNext();
						}
						// ref marks the first time argument, and pos is the next argument's offset
						// from it, so the first number fills time[0]. A seventh number returns
						// false, as does any non-numeric value among the time arguments. Example:
						// 'w1 10 2 5' gives the time fields 10, 2, 5, 0, 0, 0.
						int ref = reader.index();
						while (reader.hasMoreArguments()){
							if (!LogEx.i.isNumeric(reader.getCopyOfNext())){
								return false;
							} else {
								int pos = reader.index()-ref;
								if (pos > 5){
									return false;
								}
								time[pos] = Integer.parseInt(reader.getNext());
							}
						}
					}
					// A WorldEdit rollback needs an active selection, also when only the world is
					// given. Its minimum and maximum points become the cuboid filter.
					if (worldEditMode&&!LWEListener.checkSelection(Bukkit.getPlayer(cs.getName()))){
						notify(ChatColor.RED + LString.we_no_selection.toString(), cs, out);
						return true;
					}
					if (worldEditMode&&LWEListener.checkSelection(Bukkit.getPlayer(cs.getName()))){
						c = new Location[]{LWEListener.getSelection(Bukkit.getPlayer(cs.getName())).getMinimumPoint(), LWEListener.getSelection(Bukkit.getPlayer(cs.getName())).getMaximumPoint()};
					}
					// An unknown world name ends the branch with true and no message. The task
					// gets the world and time, then the optional player and cuboid filters, and
					// the result of rollback() fills the blocks-restored message.
					if (LogEx.existsWorld(world)){
						RollbackTask rollbackTask = new RollbackTask(lp, Bukkit.getWorld(world), new TimePointer(time[0],time[1],time[2],time[3],time[4],time[5]));
						if (player != null){
							rollbackTask.setPlayerFilter(player);
						}
						if (c != null){
							rollbackTask.setCuboidFilter(c[0], c[1]);
						}
						notify(lp.arguMatch(LString.blocks_restored.toString(), "" + rollbackTask.rollback()), cs, out);
						return true;
					} else return true;
				} else if ((args[0].equalsIgnoreCase("basiclist") || args[0].equalsIgnoreCase("whitelist") || args[0].equalsIgnoreCase("blacklist")) && lp.hasPerms(cs, "log.admin.permissionmanager")){
					// The list subcommands share one permission; handleListCommand handles them,
					// and its result is returned unchanged.
					return handleListCommand(cs, command, commandLabel, args, out);
				} else if (args[0].equalsIgnoreCase("statistics") && lp.hasPerms(cs, "log.watch.statistics")){
					// When statistics are disabled, the branch answers with a red notice and true.
					// Otherwise the statistics provider receives the sender and the output file.
					if (!lp.configProvider.enableStatistics()){
						notify(ChatColor.RED + LString.statistics_disabled.toString(), cs, out);
						return true;
					}
					lp.statisticsProvider.showStatistics(cs, out);
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch(Exception e){
			// Any exception from a branch ends here: the sender sees the error notice, the trace
			// is printed, and false makes executeCommand add the usage hint.
			notify(ChatColor.RED + LString.error_watch_console.toString(), cs, out);
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Swaps or edits the permission manager held in lp. Given alone, whitelist or blacklist
	 * installs a new manager of that kind in place of the current one, and basiclist does so
	 * whatever follows it. 'add' and 'remove' act on whichever manager is installed at the time.
	 */
	private boolean handleListCommand(CommandSender cs, Command command, String commandLabel,String[] args, LDatabase out){
		if (args[0].equalsIgnoreCase("basiclist")){
			lp.permissionManager = new BasicListManager();
			return true;
		} else if (args[0].equalsIgnoreCase("whitelist")){
			if (args.length == 1){
				lp.permissionManager = new WhitelistManager();
				return true;
			} else if (args.length > 1){
				if (args.length >= 3){
					String player = args[2];
					if (args[1].equalsIgnoreCase("add")){
						// Players are added at level Everything unless a numeric fourth argument
						// picks a level by value, as in '/log whitelist add name 2'. A non-numeric
						// fourth argument is ignored.
						LogPermissionLevel pl = LogPermissionLevel.Everything;
						if (args.length == 4 && lp.isNumeric(args[3])){
							pl = LogPermissionLevel.getByValue(Integer.parseInt(args[3]));
						}
						lp.permissionManager.addToList(player, pl);
						return true;
					} else if (args[1].equalsIgnoreCase("remove")){
						// remove needs only the player name, and anything after it is ignored.
						lp.permissionManager.removeFromList(player);
						return true;
					} else return false;
				} else return false;
			} else return false;
		} else if (args[0].equalsIgnoreCase("blacklist")){
			if (args.length == 1){
				lp.permissionManager = new BlacklistManager();
				return true;
			} else if (args.length > 1){
				if (args.length >= 3){
					String player = args[2];
					if (args[1].equalsIgnoreCase("add")){
						LogPermissionLevel pl = LogPermissionLevel.Everything;
						if (args.length == 4 && lp.isNumeric(args[3])){
							pl = LogPermissionLevel.getByValue(Integer.parseInt(args[3]));
						}
						lp.permissionManager.addToList(player, pl);
						return true;
					} else if (args[1].equalsIgnoreCase("remove")){
						lp.permissionManager.removeFromList(player);
						return true;
					} else return false;
				} else return false;
			} else return false;
		} else return false;
		return false;
	}
	
	/**
	 * Every branch reply goes through here. The sender gets the colored line, and when out is set,
	 * the same line is written with chat colors filtered out.
	 */
	void notify(String msg, CommandSender sender, LDatabase out){
		sender.sendMessage(msg);
		if (out != null){
			out.write(Converter.filterChatColors(msg));
		}
	}
	
	/**
	 * The array form, used for help pages and the change log, sends all lines to the sender in one
	 * call and writes each line separately to the file.
	 */
	private void notify(String[] msg, CommandSender sender, LDatabase out){
		sender.sendMessage(msg);
		if (out != null){
			for (String s : msg){
				out.write(Converter.filterChatColors(s));
			}
		}
	}
	
	/**
	 * Only clears the flag and does not interrupt the thread. The worker notices the change after
	 * at most one 100 ms sleep, or after the current drain ends.
	 */
	public void kill(){
		running = false;
	}
	
}
