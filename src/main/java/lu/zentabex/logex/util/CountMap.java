/*
 * Keeps a running double total per key: count adds the given value, or 1.0, to the key's sum, and
 * seeds the sum with that value when the key is absent.
 */
package lu.zentabex.logex.util;

import java.util.HashMap;
import java.util.Map;

public class CountMap<A> extends HashMap<A, Double>{

	private static final long serialVersionUID = -6207611519015053013L;

	public void count(A key, double value){
		if(!this.containsKey(key)){
			this.put(key, value);
		}else{
			double buf = this.get(key);
			buf += value;
			this.put(key, buf);
		}
	}
	
	public void count(A key){
		this.count(key, 1.0D);
	}
	
	/**
	 * Only totals above zero can win, so an empty map or one with no positive totals gives null.
	 */
	public Map.Entry<A, Double> getHighestCount(){
		Map.Entry<A, Double> hc = null;
		double hci = 0.0D;
		for(Map.Entry<A, Double> e : this.entrySet()){
			if(e.getValue().doubleValue() > hci){
				hc = e;
				hci = e.getValue().doubleValue();
			}
		}
		return hc;
	}
	
	/**
	 * Starts from the highest total; if that is null the bar is zero, so only negative totals can
	 * be returned.
	 */
	public Map.Entry<A, Double> getLowestCount(){
		Map.Entry<A, Double> hc = this.getHighestCount();
		double hci = 0.0D;
		if(hc == null){
			hci = 0.0D;
		}else{
			hci = hc.getValue().doubleValue();
		}
		for(Map.Entry<A, Double> e : this.entrySet()){
			if(e.getValue().doubleValue() < hci){
				hc = e;
				hci = e.getValue().doubleValue();
			}
		}
		return hc;
	}
	
	public void set(A key, double d){
		this.put(key, Double.valueOf(d));
	}

}
