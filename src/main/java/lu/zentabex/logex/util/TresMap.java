/*
 * Maps a key to two values through a list of TresEntry records searched linearly with equals. put
 * replaces any entry with the same key, so each key appears at most once. Entries can also be read
 * by list position through the int overloads.
 */
package lu.zentabex.logex.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TresMap<A, B, C> {
	
	private ArrayList<TresEntry<A, B, C>> el = new ArrayList<TresEntry<A, B, C>>();
	
	/**
	 * Removing first and then appending moves a replaced key to the last index and shifts the
	 * positions of the entries after it.
	 */
	public void put(A key, B val1, C val2){
		if(this.containsKey(key)){
			this.remove(key);
		}
		this.el.add(new TresEntry<A, B, C>(key, val1, val2));
	}
	
	public B getValue1(A key){
		if(!this.containsKey(key)){
			return null;
		}else{
			return this.el.get(this.getIndexOfKey(key)).getValue1();
		}
	}
	
	public C getValue2(A key){
		if(!this.containsKey(key)){
			return null;
		}else{
			return this.el.get(this.getIndexOfKey(key)).getValue2();
		}
	}
	
	public int getSize(){
		return this.el.size();
	}

	public void remove(A key) {
		if(this.containsKey(key)){
			// The int argument selects ArrayList.remove by index; containsKey has already ruled
			// out the -1 that getIndexOfKey returns for a missing key.
			this.el.remove(this.getIndexOfKey(key));
		}
	}
	
	public boolean containsKey(A key){
		if(key instanceof Position){
			for(TresEntry<A, B, C> te : this.el){
				Position p = (Position)te.getKey();
				if(p.equals(key)){
					return true;
				}
			}
			return false;
		}else{
			for(TresEntry<A, B, C> te : this.el){
				if(te.getKey().equals(key)){
					return true;
				}
			}
			return false;
		}
	}
	
	public int getIndexOfKey(A key){
		int c = 0;
		for(TresEntry<A, B, C> te : this.el){
			if(te.getKey().equals(key)){
				return c;
			}
			c++;
		}
		return -1;
	}
	
	public Set<A> getKeys(){
		Set<A> res = new HashSet<A>();
		for(TresEntry<A, B, C> te : this.el){
			res.add(te.key);
		}
		return res;
	}
	
	public A getKey(int idx){
		return this.el.get(idx).key;
	}
	
	public B getValue1(int idx){
		return this.el.get(idx).v1;
	}
	
	public C getValue2(int idx){
		return this.el.get(idx).v2;
	}

}
