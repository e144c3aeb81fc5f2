/*
 * Walks a string array with a cursor: getNext returns the element at the cursor and advances it,
 * getCopyOfNext peeks without advancing, and both return null once the cursor passes the end.
 * clone keeps the cursor position, while getNew and reset start over at zero.
 */
package lu.zentabex.logex.util;

public class ArrayReader {
	
	private String[] args;
	private int index = 0;
	
	public ArrayReader(String[] args){
		this.args = args;
	}
	
	public boolean hasMoreArguments(){
		if(this.index >= this.args.length){
			return false;
		}else{
			return true;
		}
	}
	
	public int count(){
		return this.args.length;
	}
	
	public int index(){
		return this.index;
	}
	
	public void reset(){
		this.index = 0;
	}
	
	@Override
	public ArrayReader clone(){
		ArrayReader ar = new ArrayReader(this.args);
		ar.index = this.index;
		return ar;
	}
	
	public ArrayReader getNew(){
		return new ArrayReader(this.args);
	}
	
	public String getNext(){
		if(this.hasMoreArguments()){
			String res = this.args[this.index];
			this.index++;
			return res;
		}else{
			return null;
		}
	}
	
	public String getCopyOfNext(){
		if(this.hasMoreArguments()){
			return this.args[this.index];
		}else{
			return null;
		}
	}

}
