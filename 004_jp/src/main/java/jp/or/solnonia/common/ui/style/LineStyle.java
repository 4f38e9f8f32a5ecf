/*
 * Mutable line-drawing settings with public fields; the constructor's defaults are overwritten by
 * StyleSet.resetDefaults with its own spacing, length, mode and colours.
 */
package jp.or.solnonia.common.ui.style;

import java.awt.Color;

public final class LineStyle {
	public float spacing = 0;
	public float maxLength = 0;

	public int mode = 0;
	public Color backgroundColor = null;
	public Color borderColor = null;

	public Color highlightColor = null;

	public LineStyle() {
		spacing = 20;
		maxLength = 500;
		mode = 0;
		backgroundColor = Color.WHITE;
		borderColor = Color.DARK_GRAY;
		highlightColor = Color.BLUE;
	}

}
