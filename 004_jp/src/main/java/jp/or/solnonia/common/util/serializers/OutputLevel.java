/*
 * Holds the fixed output levels 1, 2 and 3 and hands out copies of them.
 */
package jp.or.solnonia.common.util.serializers;

public final class OutputLevel {
	private static int instanceCount = 1;
	
	public static final int LEVEL_TWO = 2;
	public static final int LEVEL_THREE = 3;
	
	//==========================================================================
	// hidden data
	//==========================================================================
	private static final int[] LEVELS = { 1, LEVEL_TWO, LEVEL_THREE };
	
	//==========================================================================
	// getter
	//==========================================================================
	public static int[] getLevels() {
		// Returns a clone, so callers cannot alter the shared array that later calls see.
		return LEVELS.clone();
	}
 
}
