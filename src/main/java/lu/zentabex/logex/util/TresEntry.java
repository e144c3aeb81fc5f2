/*
 * A key paired with two values; TresMap creates entries through the package-private constructor.
 */
package lu.zentabex.logex.util;

public class TresEntry<A, B, C> {
	
	A key;
	B v1;
	C v2;
	
	TresEntry(A key, B val1, C val2){
		this.key = key;
		this.v1 = val1;
		this.v2 = val2;
	}
	
	public A getKey(){
		return this.key;
	}
	
	public B getValue1(){
		return this.v1;
	}
	
	public C getValue2(){
		return this.v2;
	}

}
