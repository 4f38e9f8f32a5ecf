/*
 * Draws four icons and four text labels around the edges of a frame area given by an origin and a
 * size. setLabels stores the strings and measures each one with a DPI-scaled 12 point dialog font
 * through AppIconProvider.measureText, keeping each measured box plus a second box and string
 * pair. paint then places icons and text relative to the origin, the size and those boxes. The
 * controller's compact layout flag decides which string goes to which spot. setSize must come
 * before paint, and setLabels and setLayoutInfo must come before anything is drawn.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.style.TextStyle;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;
import jp.or.solnonia.common.ui.treeview.TreeViewController;

/**
 * ウインドウの四隅に表示するラベルを表示するクラス
 * 
 */
public final class FrameCornerLabels {

	/**
	 * Width and height of the drawing area; paint reads it before any other check, so it must be
	 * set first.
	 */
	private Dimension size = null;
	
	/**
	 * Boxes measured in setLabels; paint uses each box's y as a baseline offset and its width and
	 * height for alignment. topRightTextBounds holds the measure of bottomLeftSubText.
	 */
	private Rectangle bottomLeftTextBounds = null;
	private Rectangle bottomRightTextBounds = null;
	private Rectangle topLeftTextBounds = null;
	private Rectangle topRightTextBounds = null;
	
	private String bottomLeftText = "";
	private String bottomRightText = "";
	private String topLeftText = "";
	private String bottomLeftSubText = "";
	
	/**
	 * Point that every drawing position is offset from; defaults to (0,0).
	 */
	private Point origin = new Point(0,0);
	private Image bottomLeftIcon = null;
	private Image bottomRightIcon = null;
	private Image topLeftIcon = null;
	private Image bottomIcon = null;
	
	/**
	 * paint reads only the font, which setLabels replaces on every call.
	 */
	private TextStyle style = new TextStyle(); 
	private TreeViewController layoutInfo = null;
	
	/**
	 * Second set of pairs filled by setLabels and read only in compact mode: topLeftTextCopy holds
	 * bottomLeftText, bottomRightTextCopy holds bottomRightText, topLeftHint holds topLeftText and
	 * topRightHint holds bottomLeftSubText, each paired with the box measured for that string.
	 */
	private Rectangle topLeftHintBounds = null;
	private Rectangle topRightHintBounds = null;
	private Rectangle topLeftTextBoundsCopy = null;
	private Rectangle bottomRightTextBoundsCopy = null;
	private String topLeftHint = "";
	private String topRightHint = "";
	private String topLeftTextCopy = "";
	private String bottomRightTextCopy = "";
	
	public void setLayoutInfo(final TreeViewController value) {
		this.layoutInfo = value;
	}
	
	public void setOrigin(final Point value) {
		this.origin = value;
	}
	
	public void setSize(final Dimension value) {
		this.size = value;
	}
	
	/**
	 * ４隅のアイコンを設定する
	 */
	public void setIcons(final Image bottomLeftIcon, final Image bottomRightIcon,
			final Image topLeftIcon, final Image bottomIcon) {
		// Icons are stored as given; paint draws each one scaled to an iconOffset square, so the
		// source image size does not change the layout.
		this.bottomLeftIcon = bottomLeftIcon;
		this.bottomRightIcon = bottomRightIcon;
		this.topLeftIcon = topLeftIcon;
		this.bottomIcon = bottomIcon;
	}
	
	/**
	 * ４隅の文字を設定する
	 */
	public void setLabels(final Graphics g, int iconHeight,
	final String bottomLeftText, final String bottomRightText,
			final String topLeftText, final String bottomLeftSubText)
	{
		this.bottomLeftText = bottomLeftText;
		this.bottomRightText = bottomRightText;
		this.topLeftText = topLeftText;
		this.bottomLeftSubText = bottomLeftSubText;

		// The font is rebuilt on every call so label sizes follow the current DPI scale; at scale
		// 1.5 it becomes (int)(12 × 1.5) = 18 point.
		float scale = AppEnvironment.getDpiScale();
		/* 寸法計算 */
		style.font = new Font("dialog",Font.PLAIN, (int)(12.0f * scale)); 
		style.iconSize = 100;
		style.indent = 3;
		
		/* フレーム左下のテキスト寸法を算出. */
		Rectangle textBound = AppIconProvider.
				measureText(style.font,bottomLeftText, g);
		// Each measurement is copied into a new Rectangle, so these fields stay independent of the
		// object measureText returned; all four strings are measured with the same Graphics.
		bottomLeftTextBounds = new Rectangle(textBound.x,textBound.y,
				textBound.getBounds().width,textBound.getBounds().height);
		// Compact mode draws bottomLeftText at the top left, so its box is copied under the
		// top-left name.
		topLeftTextBoundsCopy = new Rectangle(bottomLeftTextBounds);
		topLeftTextCopy = bottomLeftText; 
		
		/* フレーム右下のテキスト寸法を算出. */
		textBound = AppIconProvider.
				measureText(style.font,bottomRightText, g);
		bottomRightTextBounds = new Rectangle(textBound.x,textBound.y,
				textBound.getBounds().width,textBound.getBounds().height);
		bottomRightTextBoundsCopy = new Rectangle(bottomRightTextBounds);
		bottomRightTextCopy = bottomRightText; 
		
		/* フレーム左上のテキスト寸法を算出. */
		textBound = AppIconProvider.
				measureText(style.font,topLeftText, g);
		topLeftTextBounds = new Rectangle(textBound.x,textBound.y,
				textBound.getBounds().width,textBound.getBounds().height);
		topLeftHintBounds = new Rectangle(topLeftTextBounds);
		topLeftHint = topLeftText; 

		/* フレーム左下の補助テキスト寸法を算出. */
		textBound = AppIconProvider.measureText(style.font, bottomLeftSubText, g);
		// bottomLeftSubText's box goes under the top-right names; non-compact paint uses it for
		// the line above the bottom-left icon, and compact paint uses its copy for the
		// right-aligned bottom-right text.
		topRightTextBounds = new Rectangle(textBound.x,textBound.y,
				textBound.getBounds().width,textBound.getBounds().height);
		topRightHintBounds = new Rectangle(topRightTextBounds);
		topRightHint = bottomLeftSubText; 
	}
	
	/**
	 * フレームの４隅にテキスト等の情報を表示する。
	 */
	public void paint(final Graphics g) {
   	
		int width = size.width;
   	 	int height = size.height;
	 	float scale = AppEnvironment.getDpiScale();
		// At DPI scale 1.5 each icon is (int)24.0 = 24 pixels square and the text margin is
		// (int)4.5 = 4 pixels.
		int iconOffset = (int)(scale * 16.0f);
		int textMargin = (int)(scale * 3.0f);
		
		// The cast requires a Graphics2D. Color and font are set before the layoutInfo check, so
		// they stay changed on g even when nothing is drawn.
		Graphics2D g2 = (Graphics2D) g;
    
		g2.setColor(Color.BLACK);
		g2.setFont(style.font);

		/* X / Y座標を設定する */
		int x = origin.x;
		int y = origin.y;

		if (layoutInfo == null) { return; }
			
		// Both branches place the icons at the same spots and use the same text formulas. Only the
		// strings differ, each drawn with the box measured for it.
		boolean compact = layoutInfo.getLayout().compact;
		if (compact) {
    
			/* フレーム左上の表示 */
			g2.drawImage(topLeftIcon, x, y, iconOffset, iconOffset, null);
			// The baseline sits below the top-left icon: origin y + iconOffset + the box's y +
			// margin.
			g2.drawString(topLeftTextCopy, x,
					y + iconOffset + topLeftTextBoundsCopy.y + textMargin);
		
			/* フレーム左下の表示 */
			g2.drawImage(bottomIcon, x, y + height - iconOffset,
					iconOffset, iconOffset, null);
			// The text is lifted above the bottom-left icon by its own box height and the margin.
			g2.drawString(bottomRightTextCopy, x,
					y + height - iconOffset - bottomRightTextBoundsCopy.height + 
					 bottomRightTextBoundsCopy.y - textMargin);
		
			/* フレーム下端、左側アイコンの右隣の表示 */
			g2.drawImage(bottomLeftIcon, x + iconOffset, y + height - iconOffset - 2,
					iconOffset, iconOffset, null);
			// iconOffset << 1 doubles the icon size, so the text starts to the right of both
			// bottom icons; at scale 1.5 it starts at x + 48 + 4.
			g2.drawString(topLeftHint,x + (iconOffset << 1) + textMargin,
					y + height - topLeftHintBounds.height +
					topLeftHintBounds.y - textMargin);
		
			/* フレーム右下の表示 */
			g2.drawImage(bottomRightIcon, x + width - iconOffset,
					y + height - iconOffset - 2, iconOffset, iconOffset, null);

			// Right-aligned so that its end sits one margin left of the bottom-right icon. With
			// origin 0, width 800, scale 1.5 and a 100 pixel wide box: x = 800 − 24 − 100 − 4 =
			// 672.
			g2.drawString(topRightHint, x + width - iconOffset - topRightHintBounds.width
					- textMargin, y + height - topRightHintBounds.height + topRightHintBounds.y
					- textMargin);
		} else {

			/* フレーム左上の表示 */
			g2.drawImage(topLeftIcon, x, y, iconOffset, iconOffset, null);
			g2.drawString(topLeftText, x,
					y + iconOffset + topLeftTextBounds.y + textMargin);
		
			/* フレーム左下の表示 */
			g2.drawImage(bottomIcon, x, y + height - iconOffset,
					iconOffset, iconOffset, null);
			g2.drawString(bottomLeftSubText, x,
					y + height - iconOffset - topRightTextBounds.height +
					topRightTextBounds.y - textMargin);
		
			/* フレーム下端、左側アイコンの右隣の表示 */
			g2.drawImage(bottomLeftIcon, x + iconOffset, y + height - iconOffset - 2,
					iconOffset, iconOffset, null);
			g2.drawString(bottomLeftText,x + (iconOffset << 1) + textMargin,
					y + height - bottomLeftTextBounds.height +
					bottomLeftTextBounds.y - textMargin);
		
			/* フレーム右下の表示 */
			g2.drawImage(bottomRightIcon, x + width - iconOffset,
					y + height - iconOffset - 2, iconOffset, iconOffset, null);
			// Uses the same right alignment as the compact branch, but with bottomRightText and
			// its own measured box.
			g2.drawString(bottomRightText,x + width - iconOffset - bottomRightTextBounds.width
					- textMargin, y + height - bottomRightTextBounds.height + bottomRightTextBounds.y
					- textMargin);
		}
	}
}
