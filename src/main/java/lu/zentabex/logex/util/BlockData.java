package lu.zentabex.logex.util;

public class BlockData {
	
	private int id = 0;
	private byte data = 0;
	
	public BlockData(int id, byte data){
		this.id = id;
		this.data = data;
	}
	
	public int getId(){
		return this.id;
	}
	
	public byte getData(){
		return this.data;
	}
	
	/**
	 * Accepts "id" or "id:data". For example, "35:14" gives id 35 and data 14. Data outside
	 * -128..127 throws NumberFormatException.
	 */
	public static BlockData parseFromString(String in){
		String[] s = in.split(":");
		int id = Integer.parseInt(s[0]);
		byte data = 0;
		if(s.length > 1){
			data =  Byte.parseByte(s[1]);
		}
		return new BlockData(id, data);
	}
	
	/**
	 * Equal id and data make equal blocks, so a BlockData built from a logged block finds the
	 * registered mineable of that kind.
	 */
	@Override
	public boolean equals(Object o){
		return o instanceof BlockData && ((BlockData) o).id == this.id && ((BlockData) o).data == this.data;
	}
	
	@Override
	public int hashCode(){
		return this.id * 256 + this.data;
	}

}
