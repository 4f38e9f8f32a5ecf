package jp.or.solnonia.common.ui.swing.util;

/**
 * Side.
 * <br /><br />
 *
 */
public enum Side {

	/** LEFT. */
	Left,

	/** RIGHT. */
	Right,

	/** TOP. */
	Top,

	/** BOTTOM. */
	Bottom
	;


}
