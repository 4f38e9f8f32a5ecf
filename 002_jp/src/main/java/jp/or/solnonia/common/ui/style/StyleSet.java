/*
 * Groups four text styles (title, header, body, footer) and a graph style that together describe
 * one zoom level. The constructor creates fresh parts and fills them through resetDefaults.
 * scaleStyles then writes scaled sizes and fonts from one set into another, and StyleManager
 * builds each level this way from its base. Until a set has been the target of scaleStyles, its
 * labelFont and textFont fields stay null.
 */
package jp.or.solnonia.common.ui.style;

import java.awt.Color;
import java.awt.Font;

/********************************************************************************
 * スタイルセット
 ********************************************************************************/

public final class StyleSet
{
	public TextStyle titleStyle = null;
	public TextStyle headerStyle = null;
	public TextStyle bodyStyle = null;
	public TextStyle footerStyle = null;
	public GraphStyle graphStyle = null;
	/**
	 * Holds the last ratio written by scaleStyles; it stays 1.0 for a set that has never been
	 * scaled.
	 */
	private float scale = 1.0f;
	/**
	 * registerFileLink in CsvImporter casts this to LayoutContainer, so a set passed there needs
	 * an owner of that type.
	 */
	public Object owner = null;

	public StyleSet()
	{
		graphStyle = new GraphStyle();
		bodyStyle = new TextStyle();
		headerStyle = new TextStyle();
		titleStyle = new TextStyle();
		footerStyle = new TextStyle();
		// The parts must exist before resetDefaults runs, because it writes into them rather than
		// creating them.
		this.resetDefaults();
	}

	/**
	 * 既定値をリセットします。
	 *
	 */
	public final void resetDefaults()
	{
		// Only the sizes, colors, scale values and fonts named below are reset; gap, spacing,
		// lineWidth and iconSize keep the TextStyle defaults of 4, 50, 8 and 10, and labelFont and
		// textFont are left untouched.
		titleStyle.rowHeight = 60;
		titleStyle.barWidth = 50;
		titleStyle.cellWidth = 200;
		titleStyle.columnWidth = 550;
		titleStyle.padding =24;
		titleStyle.foregroundColor = Color.BLACK;
		titleStyle.accentColor = new Color(230, 230, 230);
		titleStyle.gridColor = Color.WHITE;
		titleStyle.scale = 1.0f;
		titleStyle.backgroundColor = Color.BLACK;

		headerStyle.rowHeight = 40;
		headerStyle.barWidth = 50;
		headerStyle.cellWidth = 200;
		headerStyle.columnWidth = 650;
		headerStyle.padding = 30;
		headerStyle.foregroundColor = Color.BLACK;
		headerStyle.accentColor = Color.WHITE;
		headerStyle.gridColor = Color.WHITE;
		headerStyle.scale = 1.0f;
		headerStyle.backgroundColor = Color.BLACK;

		bodyStyle.rowHeight = 200;
		bodyStyle.barWidth = 50;
		bodyStyle.cellWidth = 200;
		bodyStyle.columnWidth = 650;
		bodyStyle.padding = 32;
		bodyStyle.foregroundColor = Color.BLACK;
		bodyStyle.accentColor = Color.ORANGE;
		bodyStyle.gridColor = new Color(200, 200, 255);
		bodyStyle.scale = 2.0f;
		bodyStyle.backgroundColor = Color.BLUE;

		footerStyle.rowHeight = 200;
		footerStyle.barWidth = 50;
		footerStyle.cellWidth = 200;
		footerStyle.columnWidth = 650;
		footerStyle.padding = 22;
		footerStyle.foregroundColor = Color.RED;
		footerStyle.accentColor = new Color(255, 230, 230);
		footerStyle.gridColor = Color.WHITE;
		footerStyle.scale = 1.0f;
		footerStyle.backgroundColor = Color.BLACK;


		// These override GraphStyle's own initial width of 500 and margin of 20.
		graphStyle.maxWidth = 120;
		graphStyle.margin = 6;


		headerStyle.titleFont = new Font("serif", Font.PLAIN, 9);
		titleStyle.titleFont = new Font("dialog", Font.PLAIN, 11);
		footerStyle.titleFont = new Font("dialog",  Font.BOLD, 11);
		bodyStyle.titleFont = new Font("dialog",  Font.BOLD, 11);
		graphStyle.backgroundColor = Color.WHITE;
		graphStyle.mode = 128;
		graphStyle.borderColor = new Color(128, 128, 128);
		graphStyle.lineColor = Color.BLUE;
	}
	/**
	 * 指定された値でスタイルセットをスケーリングします。
	 *
	 * @param ratio
	 * @param from
	 * @param to
	 **/
	public static final void scaleStyles(final float ratio, final StyleSet from, final StyleSet to)
	{
		// Only sizes and fonts move from one set to the other; colors, graph mode and each
		// TextStyle scale field in the target keep their own values. Graph sizes stay floats and
		// pass through Math.abs, so a negative ratio still yields a positive width and margin.
		to.graphStyle.maxWidth = Math.abs(from.graphStyle.maxWidth * ratio);
		to.graphStyle.margin = Math.abs(from.graphStyle.margin * ratio);
		// Integer sizes are truncated toward zero: a header row height of 40 at ratio 0.48 gives
		// 19.2 and stores 19, and a negative ratio gives negative sizes.
		to.headerStyle.gap = (int) (from.headerStyle.gap * ratio);
		to.headerStyle.cellWidth = (int) (from.headerStyle.cellWidth * ratio);
		to.headerStyle.columnWidth = (int) (from.headerStyle.columnWidth * ratio);
		to.headerStyle.rowHeight = (int) (from.headerStyle.rowHeight * ratio);
		to.headerStyle.barWidth = (int) (from.headerStyle.barWidth * ratio);
		to.headerStyle.padding = (int) (from.headerStyle.padding * ratio);
		to.headerStyle.spacing = (int) (from.headerStyle.spacing * ratio);
		to.headerStyle.lineWidth = (int) (from.headerStyle.lineWidth * ratio);
		to.headerStyle.iconSize = (int) (from.headerStyle.iconSize * ratio);

		to.titleStyle.gap = (int) (from.titleStyle.gap * ratio);
		to.titleStyle.cellWidth = (int) (from.titleStyle.cellWidth * ratio);
		to.titleStyle.columnWidth = (int) (from.titleStyle.columnWidth * ratio);
		to.titleStyle.rowHeight = (int) (from.titleStyle.rowHeight * ratio);
		to.titleStyle.barWidth = (int) (from.titleStyle.barWidth * ratio);
		// タイトルの余白は拡大縮小しない
		to.titleStyle.padding = (int) (float) from.titleStyle.padding;
		to.titleStyle.spacing = (int) (from.titleStyle.spacing * ratio);
		to.titleStyle.lineWidth = (int) (from.titleStyle.lineWidth * ratio);
		to.titleStyle.iconSize = (int) (from.titleStyle.iconSize * ratio);

		to.bodyStyle.gap = (int) (from.bodyStyle.gap * ratio);
		to.bodyStyle.cellWidth = (int) (from.bodyStyle.cellWidth * ratio);
		to.bodyStyle.columnWidth = (int) (from.bodyStyle.columnWidth * ratio);
		to.bodyStyle.rowHeight = (int) (from.bodyStyle.rowHeight * ratio);
		to.bodyStyle.barWidth = (int) (from.bodyStyle.barWidth * ratio);
		to.bodyStyle.padding = (int) (from.bodyStyle.padding * ratio);
		to.bodyStyle.spacing = (int) (from.bodyStyle.spacing * ratio);
		to.bodyStyle.lineWidth = (int) (from.bodyStyle.lineWidth * ratio);
		to.bodyStyle.iconSize = (int) (from.bodyStyle.iconSize * ratio);

		to.footerStyle.gap = (int) (from.footerStyle.gap * ratio);
		to.footerStyle.cellWidth = (int) (from.footerStyle.cellWidth * ratio);
		to.footerStyle.columnWidth = (int) (from.footerStyle.columnWidth * ratio);
		to.footerStyle.rowHeight = (int) (from.footerStyle.rowHeight * ratio);
		to.footerStyle.barWidth = (int) (from.footerStyle.barWidth * ratio);
		to.footerStyle.padding = (int) (from.footerStyle.padding * ratio);
		to.footerStyle.spacing = (int) (from.footerStyle.spacing * ratio);
		to.footerStyle.lineWidth = (int) (from.footerStyle.lineWidth * ratio);
		to.footerStyle.iconSize = (int) (from.footerStyle.iconSize * ratio);

		// フォント
		float scaledSize = (from.titleStyle.titleFont.getSize() * ratio);
		float font_scale_h = from.headerStyle.titleFont.getSize() * ratio;
		float font_scale_f = from.footerStyle.titleFont.getSize() * ratio;
		float font_scale_b = from.bodyStyle.titleFont.getSize() * ratio;
		// Label and text sizes for all four parts come from the header size alone: with the
		// default serif 9 header at ratio 1.0, labels get 4.5 and text 7.2, even in the body and
		// footer.
		float font_scale_hl = font_scale_h * 0.5f;
		float font_scale = font_scale_h * 0.80f;

		to.headerStyle.titleFont = from.headerStyle.titleFont.deriveFont(font_scale_h);
		to.titleStyle.titleFont = from.titleStyle.titleFont.deriveFont(scaledSize);
		to.bodyStyle.titleFont = from.bodyStyle.titleFont.deriveFont(font_scale_b);
		to.footerStyle.titleFont = from.footerStyle.titleFont.deriveFont(font_scale_f);

		// deriveFont(float) keeps each part's own family and style, so body labels stay bold
		// dialog at the header-based size.
		to.headerStyle.labelFont = to.headerStyle.titleFont.deriveFont(font_scale_hl);
		to.titleStyle.labelFont = to.titleStyle.titleFont.deriveFont(font_scale_hl);
		to.bodyStyle.labelFont = to.bodyStyle.titleFont.deriveFont(font_scale_hl);
		to.footerStyle.labelFont = to.footerStyle.titleFont.deriveFont(font_scale_hl);

		to.headerStyle.textFont = to.headerStyle.titleFont.deriveFont(font_scale);
		to.titleStyle.textFont = to.titleStyle.titleFont.deriveFont(font_scale);
		to.bodyStyle.textFont = to.bodyStyle.titleFont.deriveFont(font_scale);
		to.footerStyle.textFont = to.footerStyle.titleFont.deriveFont(font_scale);

		// Stores the ratio used in this pass; scaling the same target again overwrites it rather
		// than compounding it.
		to.scale = ratio;
	}
}
