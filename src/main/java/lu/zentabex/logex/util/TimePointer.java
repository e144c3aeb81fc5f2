package lu.zentabex.logex.util;

import java.util.Calendar;

/**
 * A moment to the second, as records store it: the date as day/month/year and the time as
 * hour:minute:second on the 24-hour clock. Months run from 1 to 12.
 */
public class TimePointer {
	
	private int year, month, day, hour, minute, second;
	
	public TimePointer(int year, int month, int day, int hour, int minute, int second){
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}
	
	public static TimePointer now(){
		return from(Calendar.getInstance());
	}
	
	/**
	 * Calendar.MONTH is zero-based, hence the +1.
	 */
	public static TimePointer from(Calendar c){
		return new TimePointer(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}
	
	/**
	 * Reads the stored forms written by getDate and getTime; a missing second counts as 0.
	 */
	public static TimePointer parseFrom(String date, String time){
		String[] d = date.split("/");
		String[] t = time.split(":");
		return new TimePointer(Integer.parseInt(d[2]), Integer.parseInt(d[1]), Integer.parseInt(d[0]),
				Integer.parseInt(t[0]), Integer.parseInt(t[1]), t.length > 2 ? Integer.parseInt(t[2]) : 0);
	}
	
	public String getDate(){
		return String.format("%02d/%02d/%d", day, month, year);
	}
	
	public String getTime(){
		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
	
	/**
	 * True when other lies after this one, e.g. a cut-off is younger-checked against a record.
	 */
	public boolean isYounger(TimePointer other){
		return other.key() > key();
	}
	
	public boolean isSameDayAs(TimePointer other){
		return year == other.year && month == other.month && day == other.day;
	}
	
	/**
	 * The six fields as one number that orders like the moments themselves.
	 */
	private long key(){
		return ((((year * 100L + month) * 100L + day) * 100L + hour) * 100L + minute) * 100L + second;
	}
	
	@Override
	public boolean equals(Object o){
		return o instanceof TimePointer && ((TimePointer) o).key() == key();
	}
	
	@Override
	public int hashCode(){
		return Long.valueOf(key()).hashCode();
	}

}
