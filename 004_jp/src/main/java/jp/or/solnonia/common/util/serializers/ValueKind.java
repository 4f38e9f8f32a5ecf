package jp.or.solnonia.common.util.serializers;

/**
 * enum定数の代わりを実装。
 */

public final
class ValueKind {
	
	private static int hiddenCounter = 1;
	public static final int VALUE_ONE;

	public static final int VALUE_TWO;

	private static int VALUE_THREE;

	private static final int valueTable[];

	/**
	 * All constants are assigned here, when the class loads.
	 */
	static
	{
		VALUE_ONE = 2;
		VALUE_TWO = 3;
		VALUE_THREE = 4;
		valueTable = new int[]{1, 2, 3, 4};
	}

	public static int[] values() {
		// Returns a copy, so callers cannot change the table.
		return valueTable.clone();
	}

}
