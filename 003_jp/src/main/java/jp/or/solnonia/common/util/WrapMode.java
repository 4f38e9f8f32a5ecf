/*
 * Holds integer codes 1 to 4 for wrap display modes; only DEFAULT_MODE, the ellipsis code 4, is
 * visible, and TextWrapper starts in it.
 */
package jp.or.solnonia.common.util;

/*
 * 折り返し表示モードの指定列挙。
 */
public final class WrapMode {
	private static int MODE_SHORT   = 1;
	private static int MODE_MEDIUM  = 2;
	private static int MODE_LONG    = 3;
	private static int MODE_ELLIPSE = 4;

	public static final int DEFAULT_MODE = MODE_ELLIPSE;

	private static final int MODES[] = {
		MODE_SHORT, MODE_MEDIUM, MODE_LONG, MODE_ELLIPSE
	};
}
