/*
 * Static holder for the shared midlet and display, plus a time-seeded generator; nextRandom
 * returns 0 whenever range is below 1.
 */
package unnamed;

import java.util.Random;

public final class GameContext {
			
	public final static int nextRandom(int range) {
		return ((1 > range) ? 0 : (0x7fffffff & random.nextInt())%range);		
	}	
	
	private GameContext() {		
	}	
	
	public static AppMidlet midlet;
	public static GameDisplay display;	
	private static Random random = new Random(System.currentTimeMillis());	        
}
