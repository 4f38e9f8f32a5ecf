/*
 * Holds the size, margin, colors and mode of a graph area; StyleSet.resetDefaults overwrites most
 * of these initial values for every set it builds.
 */
package jp.or.solnonia.common.ui.style;

import java.awt.Color;

/********************************************************************************
 * 図形描画用のスタイル
 ********************************************************************************/

public final class GraphStyle
{
	public float maxWidth = 500;
	public float margin = 20;
	public Color backgroundColor = Color.WHITE;
	public Color borderColor = Color.DARK_GRAY;
	public Color lineColor = Color.BLUE;
	public int mode = 0;
	private String tag = null;
}
