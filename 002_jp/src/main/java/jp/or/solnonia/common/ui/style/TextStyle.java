/*
 * Holds fonts, colors and integer sizes for one part of a style set; the constructor gives it a
 * bold serif 11 title font and base colors.
 */
package jp.or.solnonia.common.ui.style;

import java.awt.Color;
import java.awt.Font;

/********************************************************************************
 * 各部分のテキストと配置のスタイル
 ********************************************************************************/

public final class TextStyle
{
	/**
	 * labelFont and textFont stay null here; only StyleSet.scaleStyles fills them, deriving both
	 * from titleFont.
	 */
	public Font titleFont = null;
	public Font labelFont = null;
	public Font textFont = null;
	public Color backgroundColor = null;
	private Color highlightColor = null;
	public Color foregroundColor = null;
	public Color accentColor = null;
	public Color gridColor = null;
	/** cell gap */
	public int gap = 4;
	public int barWidth = 100;
	public int rowHeight = 20;
	public int columnWidth = 150;
	public int cellWidth = 200;
	/**
	 * StyleSet.resetDefaults sets this per part (2.0 for body), but scaleStyles never changes it.
	 */
	public float scale = 1.0f;
	public int padding = 10;
	public int spacing = 50;
	public int lineWidth = 8;
	public int iconSize = 10;

	/** constructor */
	public TextStyle()
	{
		titleFont = new Font("serif", Font.BOLD, 11);
		backgroundColor = Color.white;
		highlightColor = Color.blue;
		foregroundColor = Color.black;
		gridColor = Color.lightGray;
	}

}
