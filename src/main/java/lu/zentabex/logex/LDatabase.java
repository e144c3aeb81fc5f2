/*
 * Stores log records as ';'-separated text lines in one file and parses them back into
 * Modification and PlayerEvent objects. Writes go through the inner BufferedDataFileWriter, which
 * holds up to 15 lines and appends them to the file when flushed. Every read flushes first and
 * then reopens the reader at the start of the file, so cached records are included. Player and
 * world ids in each record are turned into names through the Dictionary. clean() rewrites the
 * file, keeping only the records that pass its cutoff.
 */
package lu.zentabex.logex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import lu.zentabex.logex.languages.LanguageLoader;
import lu.zentabex.logex.util.TimePointer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Main logging data database class
 */
public final class LDatabase{
	
	private BufferedDataFileWriter writer;
	private BufferedReader reader;
	private File file;
	private LogEx lp;
	
	private String name = "FBI";
	
	/**
	 * Creates the file if it is absent. The writer keeps no open stream, but the reader opened
	 * here stays open until closeReader or closeAll.
	 */
	public LDatabase(String filename, LogEx lp) throws IOException{
		file = new File(filename);
		this.lp = lp;
		if(!file.exists()){
			file.createNewFile();
		}
		writer = new BufferedDataFileWriter(file);
		reader = new BufferedReader(new FileReader(file));
	}
	
	public LDatabase setName(String name){
		this.name = name;
		return this;
	}
	
	public String getName(){
		return name;
	}
	
	public long getFileSizeInBytes(){
		return file.length();
	}
	
	public LDatabase(File file, LogEx lp) throws IOException{
		this.file = file;
		this.lp = lp;
		if(!file.exists()){
			file.createNewFile();
		}
		writer = new BufferedDataFileWriter(file);
		reader = new BufferedReader(new FileReader(file));
	}
	
	public BufferedDataFileWriter getWriter(){
		return writer;
	}
	
	public BufferedReader getReader(){
		return reader;
	}
	
	public void closeAll() throws IOException{
		writer.close();
		reader.close();
	}
	
	public void resetReader() throws IOException{
		this.reader.close();
		this.reader = new BufferedReader(new FileReader(file));
	}
	
	/**
	 * Replaces the writer. Lines still cached in the old writer are not written by this call.
	 */
	public void resetWriter(){
		this.writer = new BufferedDataFileWriter(file);
	}
	
	public void resetAll() throws IOException{
		resetReader();
		resetWriter();
	}
	
	/**
	 * Closes the reader, then flushes pending lines and truncates the file. The next getLines call
	 * reopens the reader.
	 */
	public void erase() throws IOException{
		reader.close();
		writer.erase();
	}
	
	public void closeReader() throws IOException{
		reader.close();
	}
	
	public void closeWriter(){
		writer.close();
	}
	
	private void flush(){
		writer.flush();
	}
	
	/**
	 * Each call flushes at once, so the file is opened once per line. writeWithoutFlush lets up to
	 * 15 lines collect first.
	 */
	public void write(String s){
		writer.write(s);
		flush();
	}
	
	public void writeWithoutFlush(String s){
		writer.write(s);
	}
	
	public boolean isReadable(){
		return this.file.canRead();
	}
	
	public boolean isWriteable(){
		return this.file.canWrite();
	}
	
	public Modification[] getModificationArray() throws IOException{
		ArrayList<Modification> res = new ArrayList<Modification>();
		int linecount = 0;
		// Expected fields are date;time;playerId;state;x;y;z;block[:data];worldId[;sblock:sdata].
		// linecount counts only non-empty lines, because getLines drops the empty ones.
		for(String l : getLines()){
			linecount++;
			try {
				StringTokenizer st = new StringTokenizer(l, ";");
				String date = st.nextToken();
				String time = st.nextToken();
				String player = lp.dictionary.getPlayerName(Integer.parseInt(st.nextToken()));
				Modification.ModificationState state = Modification.ModificationState.parseFromInt(Integer.parseInt(st.nextToken()));
				int x = Integer.parseInt(st.nextToken());
				int y = Integer.parseInt(st.nextToken());
				int z = Integer.parseInt(st.nextToken());
				// A block field of "35:14" gives id 35 and data 14. "35" alone keeps data 0.
				String[] blockInfo = st.nextToken().split(":");
				int blockid = Integer.parseInt(blockInfo[0]);
				byte data = 0;
				if(blockInfo.length != 1){
					data = Byte.parseByte(blockInfo[1]);
				}
				String world = lp.dictionary.getWorldName(Integer.parseInt(st.nextToken()));
				
				int sblockid = 0;
				byte sdata = 0;
				// The source field is optional and defaults to 0:0. If it is present it needs both
				// parts, or the whole line fails.
				if(st.hasMoreTokens()){
					String[] sourceInfo = st.nextToken().split(":");
					sblockid = Integer.parseInt(sourceInfo[0]);
					sdata = Byte.parseByte(sourceInfo[1]);
				}
				
				// Records whose world is not loaded on the server are dropped without any message.
				if(Bukkit.getWorld(world) != null){
					res.add(new Modification(player, state, blockid, TimePointer.parseFrom(date, time), world, x, y, z).setData(data).setSource(sblockid, sdata));
				}
			} catch (Throwable e) {
				// A parse failure skips only that line and logs its count, so the other records
				// are still returned.
				LogEx.info(LanguageLoader.LString.modification_data_could_were_not_found + ": ");
				LogEx.info(lp.arguMatch(LanguageLoader.LString.error_on_line.toString(), String.valueOf(linecount), "logdata"));
			}
		}
		return Arrays.copyOf(res.toArray(), res.toArray().length, Modification[].class);
	}
	
	public PlayerEvent[] getPlayerEventArray(int eventType, TimePointer tpOrNull, String playerOrNull) throws IOException{
		ArrayList<PlayerEvent> res = new ArrayList<PlayerEvent>();
		String[] lines = getLines(eventType);
		for(int c = 0; c < lines.length; c++){
			try {
				String l = lines[c];
				StringTokenizer st = new StringTokenizer(l, ";");
				String date = st.nextToken();
				String time = st.nextToken();
				TimePointer rtp = TimePointer.parseFrom(date, time);
				String player = Dictionary.latestInstance.getPlayerName(Integer.parseInt(st.nextToken()));
				int et = Integer.parseInt(st.nextToken());
				boolean matches = true;
				// A record passes the time filter only if it falls on the same day as tpOrNull and
				// tpOrNull.isYounger(rtp) holds. A null value skips this filter.
				if(tpOrNull != null){
					if(!(rtp.isSameDayAs(tpOrNull) && tpOrNull.isYounger(rtp))){
						matches = false;
					}
				}
				if(playerOrNull != null){
					if(!player.equalsIgnoreCase(playerOrNull)){
						matches = false;
					}
				}
				if(et == eventType && matches){
					// Type 5, and any type not listed, falls to default and adds nothing.
					switch(et){
						case 0 :
							res.add(new PlayerEvent.LLogin(player, st.nextToken()).setTimePointer(rtp));
							break;
						case 1 :
							res.add(new PlayerEvent.LChat(player, st.nextToken()).setTimePointer(rtp));
							break;
						case 2 :
							String stype = st.nextToken();
							int x = Integer.parseInt(st.nextToken());
							int y = Integer.parseInt(st.nextToken());
							int z = Integer.parseInt(st.nextToken());
							World w = Bukkit.getWorld(lp.dictionary.getWorldName(Integer.parseInt(st.nextToken())));
							if(w != null){
								Location loc = new Location(w, x, y, z);
								res.add(new PlayerEvent.LSpawnegg(player, stype, loc).setTimePointer(rtp));
							}
							break;
						case 3 :
							// StringTokenizer drops empty fields, so the command is rebuilt from
							// the remaining tokens and split again. For example, "tp;a;;b" gives
							// [tp, a, b].
							String cmd = st.nextToken();
							while(st.hasMoreTokens()){
								cmd += ";" + st.nextToken();
							}
							res.add(new PlayerEvent.LCommand(player, cmd.split(";")).setTimePointer(rtp));
							break;
						case 4 :
							res.add(new PlayerEvent.LDeath(player, Dictionary.latestInstance.getPlayerName(Integer.parseInt(st.nextToken()))).setTimePointer(rtp));
							break;
						case 6 :
							int oldMode = Integer.parseInt(st.nextToken());
							int newMode = Integer.parseInt(st.nextToken());
							res.add(new PlayerEvent.LGamemode(player, GameMode.getByValue(oldMode), GameMode.getByValue(newMode)).setTimePointer(rtp));
							break;
						case 7 :
							// Bukkit.getWorld returns null for a world that is not loaded. That
							// null is passed into LWorldswitch, whereas cases 2 and 8 drop such
							// records.
							res.add(new PlayerEvent.LWorldswitch(player, Bukkit.getWorld(Dictionary.latestInstance.getWorldName(Integer.parseInt(st.nextToken()))), Bukkit.getWorld(Dictionary.latestInstance.getWorldName(Integer.parseInt(st.nextToken())))).setTimePointer(rtp));
							break;
						case 8 :
							// LMobKill writes the mob's name first, then x, y, z and the world.
							String mob = st.nextToken();
							int x1 = Integer.parseInt(st.nextToken());
							int y1 = Integer.parseInt(st.nextToken());
							int z1 = Integer.parseInt(st.nextToken());
							World w1 = Bukkit.getWorld(lp.dictionary.getWorldName(Integer.parseInt(st.nextToken())));
							if(w1 != null){
								Location loc = new Location(w1, x1, y1, z1);
								res.add(new PlayerEvent.LMobKill(player, mob, loc).setTimePointer(rtp));
							}
							break;
						default :
							break;
					}
				}
			} catch (Throwable e) {
				// c is the index within the lines filtered by event type, counted from 0, not the
				// line's position in the file.
				LogEx.info(lp.arguMatch(LanguageLoader.LString.error_on_line.toString(), String.valueOf(c), lp.playerdata.getName()));
				e.printStackTrace();
			}
		}
		return Arrays.copyOf(res.toArray(), res.toArray().length, PlayerEvent[].class);
	}
	
	public String[] getLines() throws IOException{
		// Flushing before the reader is reopened makes cached lines visible. Empty lines are
		// skipped.
		flush();
		resetReader();
		String s = null;
		ArrayList<String> al = new ArrayList<String>();
		while((s = reader.readLine()) != null){
			if(s.length() > 0)
				al.add(s);
		}
		return Arrays.copyOf(al.toArray(), al.toArray().length, String[].class);
	}
	
	public File getFile(){
		return file;
	}
	
	/**
	 * Returns an array of all lines matching the given eventType
	 * @param eventType The event to search for
	 * @return Array of lines matching the event
	 * @throws IOException
	 */
	String[] getLines(int eventType) throws IOException{
		flush();
		resetReader();
		String s = null;
		ArrayList<String> al = new ArrayList<String>();
		while((s = reader.readLine()) != null){
			if(s.length() > 0){
				String[] a = s.split(";");
				// A non-empty line with fewer than four fields, or with another fourth field, is
				// skipped.
				if(a.length > 3 && a[3].equals(String.valueOf(eventType)))
					al.add(s);
			}
		}
		return Arrays.copyOf(al.toArray(), al.toArray().length, String[].class);
	}
	
	public int clean(TimePointer tp) throws NumberFormatException, IOException{
		ArrayList<String> keep = new ArrayList<String>();
		int deleted = 0;
		for(String l : getLines()){
			try{
				StringTokenizer fields = new StringTokenizer(l, ";");
				String rdate = fields.nextToken();
				String rtime = fields.nextToken();
				// Dates are read as day/month/year and times as hour:minute, with seconds set to
				// 0. A line that fails to parse counts as deleted.
				StringTokenizer dateTokens = new StringTokenizer(rdate, "/");
				StringTokenizer timeTokens = new StringTokenizer(rtime, ":");
				int rday = Integer.parseInt(dateTokens.nextToken());
				int rmonth = Integer.parseInt(dateTokens.nextToken());
				int ryear = Integer.parseInt(dateTokens.nextToken());
				int rhour = Integer.parseInt(timeTokens.nextToken());
				int rminute = Integer.parseInt(timeTokens.nextToken());
				TimePointer rtp = new TimePointer(ryear, rmonth, rday, rhour, rminute, 0);
				// A record is kept only when tp.isYounger(rtp) holds. Every other record adds to
				// the returned count.
				if(tp.isYounger(rtp)){
					keep.add(l);
				}else{
					deleted++;
				}
			}catch(Throwable e){
				LogEx.info("Removing corrupted entry...");
				deleted++;
			}
		}
		// The kept lines are held in memory, then the file is truncated and rewritten, with each
		// write flushing one line.
		erase();
		resetReader();
		for(String l : keep){
			write(l);
		}
		return deleted;
	}
	
	/**
	 * Line cache in front of the data file. It keeps no stream open, so close() only has to flush.
	 */
	public class BufferedDataFileWriter{
		
		private File dataFile;

		private String[] cache;
		private int index;
		private final int cacheSize = 15;
		
		public BufferedDataFileWriter(File file){
			this.dataFile = file;
			this.cache = new String[cacheSize];
			this.index = 0;
		}
		
		/**
		 * Stores a string in the file
		 * @param s String that should be stored
		 */
		public void write(String s){
			// When all 15 slots are full the cache is flushed before the new line is stored, so
			// the 16th line writes out the first 15.
			if(index >= cache.length) this.flush();
			cache[index] = s;
			index++;
		}
		
		/**
		 * Flushes the write cache
		 */
		public void flush(){
			if(index > 0){
				try {
					// Opens the file in append mode. If an IOException occurs it becomes a
					// RuntimeException and the cache is left as it was.
					PrintWriter pw = new PrintWriter(new FileWriter(dataFile, true));
					for(int i = 0; i < index && i < cache.length; i++){
						pw.println(cache[i]);
					}
					cache = new String[cacheSize];
					index = 0;
					pw.close();
				} catch (IOException e) {
					throw new RuntimeException("Log: Error flushing buffer: " + e);
				}
			}
		}
		
		/**
		 * Erases the given database file
		 */
		public void erase(){
			// Pending lines are flushed first and then removed by the truncation, so erase also
			// discards anything that was cached.
			flush();
			try {
				PrintWriter pw = new PrintWriter(new FileWriter(dataFile, false));
				pw.close();
			} catch (IOException e) {
				throw new RuntimeException("Log: Error erasing data: " + e);
			}
		}
		
		public void close(){
			flush();
		}
	}
}
