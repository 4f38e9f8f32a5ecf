/*
 * Integer constants for text alignment; values() returns a copy, so callers cannot change the
 * shared array.
 */
package jp.or.solnonia.common.util.html;

public final class Alignment {
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
	public static final int CENTER = 3;
	private static int JUSTIFY = 4;
	private static int TOP = 5;
	public static final int DEFAULT = 6;
	private static final int[] VALUES = {1, 2, 3, 4, 5, 6};

	public static int[] values() {
		return VALUES.clone();
	}
}
