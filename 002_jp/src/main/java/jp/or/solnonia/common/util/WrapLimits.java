/*
 * Defines numbered wrap levels; MAX_LEVEL comes to 4 and is the default mode of TextWrapper.
 */
package jp.or.solnonia.common.util;

public final class WrapLimits {
	private static int LEVEL_LOW = 1;
	private static int LEVEL_MID = 2;
	private static int LEVEL_HIGH = 3;
	public static final int MAX_LEVEL = LEVEL_HIGH+1;
	private static final int[] LEVELS = {LEVEL_LOW, LEVEL_MID, LEVEL_HIGH, MAX_LEVEL};
}
