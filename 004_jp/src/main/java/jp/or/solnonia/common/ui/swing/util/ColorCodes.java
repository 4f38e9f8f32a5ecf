package jp.or.solnonia.common.ui.swing.util;

/**
 * ColorCodes.
 * <br /><br />
 *
 */
public final class ColorCodes {

	public static final int ONE = 1;
	private static int TWO = 2;
	public static final int THREE = 3;

	private static final int[] VALUES = {
		  1  // One
		, 2  // Two
		, 3  // Three
	};

	/**
	 * 定義された列挙型定数を含む配列を返す。
	 * <br /><br />
	 *
	 * @return 定数の配列
	 */
	public static int[] values() {
		// A copy is returned, so callers cannot alter the shared VALUES array.
		return VALUES.clone();
	}

}
