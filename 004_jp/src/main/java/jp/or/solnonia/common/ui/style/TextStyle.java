/*
 * Mutable text and layout settings for one kind of tree element, read and written directly through
 * public fields by StyleSet.
 */
package jp.or.solnonia.common.ui.style;

import java.awt.Color;
import java.awt.Font;

public final class TextStyle {
	public Font font = null;
	public Font boldFont = null;
	public Font smallFont = null;
	public Color panelBackground = null;
	public Color foregroundColor = null;
	public Color selectionColor = null;
	public Color disabledColor = null;

	public int indent = 4;

	public int rowHeight = 100;
	public int padding = 20;
	public int minWidth = 150;
	public int maxWidth = 200;
	public float scale = 1;
	public int iconSize = 10;

	public int gap = 50;
	public int labelOffset = 8;
	public int tickSize = 10;

	/**
	 * boldFont, smallFont and selectionColor stay null here; StyleSet.resetDefaults sets
	 * selectionColor, and scaleStyles derives the two extra fonts from font.
	 */
	public TextStyle() {
		font		= new Font("serif" , Font.BOLD	,11);
		panelBackground	= Color.white;
		Color blue	= Color.blue;
		foregroundColor	= Color.black;
		disabledColor	= Color.lightGray;
	}
}
