/*
 * Models one logged player action and writes it as a semicolon-separated line to the player data
 * log. Each subclass fixes its type code and returns its own fields from getDataToWrite. submit
 * prefixes those fields with the date, the time, the player's dictionary ID and the type code, so
 * an LChat with message hi becomes date;time;id;1;hi. Nothing is written when the plugin instance
 * is absent or the permission manager refuses event logging for that player.
 */
package lu.zentabex.logex;

import lu.zentabex.logex.util.TimePointer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;

public abstract class PlayerEvent {
	
	/**
	 * The numbers are what the log stores. from maps a stored number back and falls back to
	 * Unknown for any code not listed, such as 9.
	 */
	public static enum PlayerEventType {
		Unknown(-1),
		Login(0),
		Chat(1),
		Spawnegg(2),
		Command(3),
		Death(4),
		Door(5),
		GameMode(6),
		World(7),
		MobKill(8),
		;
		
		private int v;
		
		PlayerEventType(int v) {
			this.v = v;
		}
		
		public int getValue() {
			return v;
		}
		
		/**
		 * Returns the numeric code, so string concatenation writes the code rather than the
		 * constant's name.
		 */
		@Override
		public String toString() {
			return v+"";
		}
		
		public static PlayerEventType from(final int v) {
			for (final PlayerEventType pdt : values()) {
				if (pdt.getValue() == v) return pdt;
			}
			return Unknown;
		}
	}
	
	public String who;
	PlayerEvent.PlayerEventType et;
	public TimePointer tp;
	
	protected PlayerEvent(String who, PlayerEventType t, TimePointer tp) {
		this.who = who;
		et = t;
		this.tp = tp;
	}
	
	/**
	 * Stamps the event with the current time at construction; setTimePointer can replace it later.
	 */
	protected PlayerEvent(String who, PlayerEventType t) {
		this.who = who;
		et = t;
		tp = TimePointer.now();
	}
	
	public abstract String[] getDataToWrite();
	
	public PlayerEvent setTimePointer(TimePointer tp) {
		this.tp = tp;
		return this;
	}
	
	public void submit() {
		if (LogEx.i == null) return;
		if (!LogEx.i.permissionManager.canLogPlayerEvents(who)) {
			return;
		}
		String tw = tp.getDate()+";"+tp.getTime()+";"+Dictionary.latestInstance.getPlayerID(who)+";"+et.v;
		// Each field gets its own leading semicolon, so an empty array leaves just the four header
		// fields.
		for (int cnt = 0; cnt < getDataToWrite().length; cnt++) {
			tw += ";"+getDataToWrite()[cnt];
		}
		LogEx.i.playerdata.write(tw);
	}
	
	/**
	 * This internal class represents a chat action
	 */
	public final static class LChat extends PlayerEvent {
		public String msg;
		public LChat(String who, String msg) {
			super(who, PlayerEventType.Chat);
			this.msg = msg;		
		}
		@Override
		public String[] getDataToWrite() {
			return new String[]{msg};
		}
	}
	
	/**
	 * This internal class represents a server command
	 */
	public final static class LCommand extends PlayerEvent {
		public String[] commandargs;
		public LCommand(String who, String[] commandargs) {
			super(who, PlayerEventType.Command);
			this.commandargs = commandargs;
		}
		@Override
		public String[] getDataToWrite() {
			// Each argument is appended as its own field, so the field count varies with the
			// command.
			return commandargs;
		}
	}
	
	/**
	 * This internal class represents a "Player died" event
	 */
	public final static class LDeath extends PlayerEvent {
		public String murder;
		public LDeath(String who, String murder) {
			super(who, PlayerEventType.Death);
			this.murder = murder;
		}
		@Override
		public String[] getDataToWrite() {
			// The killer is stored as a dictionary player ID, not as a name.
			return new String[]{Dictionary.latestInstance.getPlayerID(murder)+""};
		}
	}
	
	/**
	 * This internal class represents a {@link GameMode} change
	 */
	public final static class LGamemode extends PlayerEvent {
		public GameMode old, new_;
		public LGamemode(String who, GameMode old, GameMode new_) {
			super(who, PlayerEventType.GameMode);
			this.old = old;
			this.new_ = new_;
		}
		@Override
		public String[] getDataToWrite() {
			// Both modes are written as their numeric values, the old mode first.
			return new String[]{old.getValue()+"",new_.getValue()+""};
		}
	}
	
	/**
	 * This internal class represents a player login event
	 */
	public final static class LLogin extends PlayerEvent {

		public String ip;
		public LLogin(String who, String ip) {
			super(who, PlayerEventType.Login);
			this.ip = ip;
		}
		@Override
		public String[] getDataToWrite() {
			return new String[]{ip};
		}
		
	}
	
	/**
	 * This internal class represents a player/mob kill event
	 */
	public final static class LMobKill extends PlayerEvent {
		
		public String mobName;
		public Location loc;
		
		public LMobKill(String who, String mobName, Location l) {
			super(who, PlayerEventType.MobKill);
			this.mobName = mobName;
			loc = l;
		}
		@Override
		public String[] getDataToWrite() {
			// Coordinates are cast to int, which truncates toward zero, e.g. an x of -0.5 becomes
			// 0. The world is stored as its dictionary ID.
			return new String[]{mobName,(int)loc.getX()+"",(int)loc.getY()+"",(int)loc.getZ()+"",
					Dictionary.latestInstance.getWorldID(loc.getWorld().getName())+""};
		}
		
	}
	
	/**
	 * This internal class represents a player spawnegg event
	 */
	public final static class LSpawnegg extends PlayerEvent {
		
		public String spawnedType;
		public Location loc;
		
		public LSpawnegg(String who, String spawnedType, Location loc) {
			super(who, PlayerEventType.Spawnegg);
			this.spawnedType = spawnedType;
			this.loc = loc;
		}
		@Override
		public String[] getDataToWrite() {
			// Uses the same layout as LMobKill: spawned type, truncated coordinates, then world
			// ID.
			return new String[]{spawnedType,(int)loc.getX()+"",(int)loc.getY()+"",(int)loc.getZ()+"",
					Dictionary.latestInstance.getWorldID(loc.getWorld().getName())+""};
		}
		
	}
	
	/**
	 * This internal class represents a world switch event
	 */
	public final static class LWorldswitch extends PlayerEvent {
		public World old, new_;
		public LWorldswitch(String who, World old, World new_) {
			super(who, PlayerEventType.World);
			this.old = old;
			this.new_ = new_;
		}
		@Override
		public String[] getDataToWrite() {
			// Both worlds are stored as dictionary IDs, the world that was left first.
			return new String[]{Dictionary.latestInstance.getWorldID(old.getName())+"",
					Dictionary.latestInstance.getWorldID(new_.getName())+""};
		}
	}
}
