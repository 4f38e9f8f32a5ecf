package jp.or.solnonia.common.util.edit.state;

/**
 * How a moved node was placed, kept in CommandTarget.mode so that undo can reverse it.
 */
public final class MoveMode {
	public static final int DEFAULT = 0;
	public static final int INSERT = 1;
	public static final int CHILD = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final int REPLACE = 5;

	private MoveMode() {
	}
}
