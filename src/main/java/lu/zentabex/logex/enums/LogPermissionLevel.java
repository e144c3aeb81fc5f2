package lu.zentabex.logex.enums;

public enum LogPermissionLevel
{
	/**
	 * If selected, everything is logged, e.g movements and modifications
	 */
	Everything(0),
	
	/**
	 * If selected, only modifications like block destruction, placing, ignition etc. are logged
	 */
	Modifications_Only(1),
	
	/**
	 * If selected, only player events such as playerJoin, playerQuit only are logged
	 */
	Player_Events_Only(2);
	
	/**
	 * The stored value is matched by getByValue; the first constant with an equal value wins.
	 */
	private int v;
	
	LogPermissionLevel(int v)
	{
		this.v = v;
	}
	
	public int getValue()
	{
		return v;
	}
	
	/**
	 * Unknown values fall back to Everything, never null: getByValue(7) returns Everything.
	 */
	public static LogPermissionLevel getByValue(int v)
	{
		for(LogPermissionLevel l : LogPermissionLevel.values())
		{
			if(l.getValue() == v)
			{
				return l;
			}
		}
		return LogPermissionLevel.Everything;
	}
}
