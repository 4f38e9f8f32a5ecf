/*
 * Draws four icons and four status labels around a node's box. setLabels stores the texts, builds
 * a plain dialog font of size 12 times the UI scale, and measures each text into a bounds
 * rectangle plus an alt copy. setSize, setOrigin, setIcons and setMap supply the rest. paint draws
 * icons 16 pixels square scaled by the UI scale and offsets labels by a scaled 3-pixel gap. When
 * the map style's highContrast is set, paint uses the alt fields; otherwise it uses the plain
 * fields with the texts placed in different slots. setSize and setLabels must run before paint,
 * which reads size and every bounds field without null checks.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Font;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.MapLayout;
import jp.or.solnonia.common.ui.style.OverlayStyle;
import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;

/**
 * ノードへのオーバーレイ表示を描画する.
 */
public final class NodeOverlayPainter 
{
	// ノードサイズ
	private Dimension size = null;
	
	/**
	 * Bounds measured in setLabels. Their y is added to baselines in paint, and their height and
	 * width move bottom and right labels inward.
	 */
	private Rectangle upperLeftBounds        = null;
	private Rectangle upperRightBounds       = null;
	private Rectangle lowerLeftBounds        = null;
	private Rectangle lowerRightBounds       = null;
	
	// ステータスラベル.
	private String      upperLeftText     = "";
	private String      upperRightText    = "";
	private String      lowerLeftText     = "";
	private String      lowerRightText    = "";
	
	// Overlay
	private Point       origin            = new Point(0,0);
	/**
	 * Icons may be null; Graphics.drawImage draws nothing for a null image.
	 */
	private Image       lowerLeftIcon     = null;
	private Image       lowerRightIcon    = null;
	private Image       upperLeftIcon     = null;
	private Image       upperRightIcon    = null;

	// オーバーレイ描画ステータス変更フラグ(現在は参照していない).
	private boolean dirty = false;

	//  アイコン＆ステータスパーツ表示設定へのポインタ
	private OverlayStyle style = new OverlayStyle();
	
	// レイアウト発行
	private MapLayout map = null;
	
	// ステータスラベル.
	private Rectangle altUpperLeftBounds        = null;
	/**
	 * The alt bounds and texts are copies made in setLabels, and paint reads them only on the
	 * highContrast branch.
	 */
	private Rectangle altUpperRightBounds       = null;
	private Rectangle altLowerLeftBounds        = null;
	private Rectangle altLowerRightBounds       = null;
	private String      altUpperLeftText     = "";
	private String      altUpperRightText    = "";
	private String      altLowerLeftText     = "";
	private String      altLowerRightText    = "";
	
	/**
	 * マップデータを設定する.
	 * @param pMap マップデータ
	 */
	public final void setMap(MapLayout pMap)
	{
		map = pMap;
	}
	
	/**
	 * ステータスを変更フラグ(パーツ再生成)制御
	 * @param pDirty ステータスパーツ変更フラグ
	 */
	public final void markDirty(boolean pDirty)
	{
		dirty = true;
	}
	
	/**
	 * 描画起点を設定する.
	 * @param pOrigin 起点座標
	 */
	public final void setOrigin(Point pOrigin)
	{
		origin = pOrigin;
	}
	
	/**
	 * 描画領域(ノードサイズ)を設定する。
	 * @param pSize ノードサイズ
	 */
	public final void setSize(Dimension pSize)
	{
		size = pSize;
	}
	
	/**
	 * オーバーレイアイコンを設定する。
	 * @param pLowerLeft 左下アイコン
	 * @param pLowerRight 右下アイコン
	 * @param pUpperLeft 左上アイコン
	 * @param pUpperRight 右上アイコン
	 */
	public final void setIcons(
			Image pLowerLeft, 
			Image pLowerRight,
			Image pUpperLeft,
			Image pUpperRight
			)
	{
		lowerLeftIcon = pLowerLeft;
		lowerRightIcon = pLowerRight;
		upperLeftIcon = pUpperLeft;
		upperRightIcon = pUpperRight;
	}
	
	/**
	 * ステータスラベルを設定する。
	 * @param pGraphics フォント計算用グラフィックコンテキスト
	 * @param pNodeType ノードタイプ番号
	 * @param pUpperLeft 左上のステータスラベル
	 * @param pUpperRight   右上のステータスラベル
	 * @param pLowerLeft    左下のステータスラベル
	 * @param pLowerRight   右下のステータスラベル
	 */
	public final void setLabels(Graphics pGraphics, int pNodeType, String pUpperLeft, String pUpperRight, String pLowerLeft, String pLowerRight)
	{
		upperLeftText = pUpperLeft;
		upperRightText = pUpperRight;
		lowerLeftText = pLowerLeft;
		lowerRightText = pLowerRight;

		// Example: a UI scale of 1.5 gives a font size of 18; fractional sizes are truncated by
		// the int cast.
		int fontSize = 12;	
		float ratio = AppEnvironment.getUiScale();		
		style.titleFont = new Font("dialog", 0, (int)((float)fontSize * ratio));
		style.padding = 100;
		style.gap = 3;
		
		// ラベルごとに描画領域を計測する.
		Rectangle _b;	
		// Each label is measured with the new font on the given graphics. Its position and size
		// are copied into a new Rectangle, and the alt copy is a separate object.
		_b = IconRegistry.measureText(style.titleFont, pUpperLeft, pGraphics);	
		upperLeftBounds = new Rectangle(_b.x, _b.y, _b.getBounds().width, _b.getBounds().height);
		altUpperLeftBounds = new Rectangle(upperLeftBounds);
		altUpperLeftText = pUpperLeft;
		
		_b = IconRegistry.measureText(style.titleFont, pUpperRight, pGraphics);	
		upperRightBounds = new Rectangle(_b.x, _b.y, _b.getBounds().width, _b.getBounds().height);
		altUpperRightBounds = new Rectangle(upperRightBounds);
		altUpperRightText = pUpperRight;
	
		_b = IconRegistry.measureText(style.titleFont, pLowerLeft, pGraphics);	
		lowerLeftBounds = new Rectangle(_b.x, _b.y, _b.getBounds().width, _b.getBounds().height);
		altLowerLeftBounds = new Rectangle(lowerLeftBounds);
		altLowerLeftText = pLowerLeft;
		
		_b = IconRegistry.measureText(style.titleFont, pLowerRight, pGraphics);	
		lowerRightBounds = new Rectangle(_b.x, _b.y, _b.getBounds().width, _b.getBounds().height);
		altLowerRightBounds = new Rectangle(lowerRightBounds);
		altLowerRightText = pLowerRight;
	}

	public final void paint(Graphics pGraphics)
	{
		int _width  = (int)size.width;
		int _height = (int)size.height;
		float scale = AppEnvironment.getUiScale();	
		
		// Example: scale 2.0 gives 32-pixel icons and a 6-pixel gap; scale 1.25 gives 20 and 3,
		// after truncating 3.75.
		int _iconSize = (int)(16.0f * scale) ;		
		int _gap    = (int)(3.0f * scale);

		Graphics2D _g2 = (Graphics2D)pGraphics;
		
		// Color and font are set before the map check, so they stay on the graphics even when
		// nothing is drawn.
		_g2.setColor(Color.BLACK);
		
		_g2.setFont(style.titleFont);
		
		// default: top & left.
		int _gorgX = origin.x; 
		int _gorgY = origin.y;
		
		// マップ未設定時は描画しない.
		if (map == null) return;
		// The map must be set by now; its style's highContrast flag picks which label fields are
		// drawn.
		boolean _horizontal = map.getStyle().highContrast;
		
		// set labels.
		if (_horizontal) {
			// Icon slots: the first sits at the origin, the second at the bottom-left, the third
			// one icon width to its right and 2 pixels higher, and the fourth at the bottom-right,
			// also 2 pixels up.
			_g2.drawImage(upperLeftIcon,      _gorgX, _gorgY, _iconSize, _iconSize, null);	
			// Example: origin y 100, icon 16, gap 3 and a measured y of -12 put this baseline at
			// 107.
			_g2.drawString(altUpperLeftText, _gorgX, _gorgY + _iconSize + altUpperLeftBounds.y + _gap);

			_g2.drawImage(upperRightIcon, _gorgX, _gorgY + _height - (_iconSize), _iconSize, _iconSize, null);
			// Bottom labels are raised by their own height and the gap from the slot's bottom
			// edge, so the text sits above that edge.
			_g2.drawString(altUpperRightText, _gorgX, _gorgY + _height - _iconSize - altUpperRightBounds.height + altUpperRightBounds.y - _gap);
	
			_g2.drawImage(lowerLeftIcon, _gorgX + _iconSize, _gorgY + _height - _iconSize - 2, _iconSize, _iconSize, null);
			_g2.drawString(altLowerLeftText, _gorgX + (_iconSize * 2) + _gap, _gorgY + _height - altLowerLeftBounds.height + altLowerLeftBounds.y - _gap);

			// default: bottom and right.
			_g2.drawImage(lowerRightIcon, _gorgX + _width - _iconSize, _gorgY + _height - _iconSize - 2, _iconSize, _iconSize, null);
			// Example: at origin x 0, with width 200, icon 16, text width 50 and gap 3, the label
			// starts at x 131, just left of the bottom-right icon.
			_g2.drawString(altLowerRightText, _gorgX + _width - _iconSize - altLowerRightBounds.width - _gap, _gorgY + _height - altLowerRightBounds.height + altLowerRightBounds.y - _gap);
		} else {
			// Same icon positions as above, but the origin slot shows the lower-left text, the
			// bottom-left slot the lower-right text, the next slot the upper-left text, and the
			// bottom-right slot the upper-right text, each with its own bounds.
			_g2.drawImage(upperLeftIcon,      _gorgX, _gorgY, _iconSize, _iconSize, null);	
			_g2.drawString(lowerLeftText, _gorgX, _gorgY + _iconSize + lowerLeftBounds.y + _gap);
	
			_g2.drawImage(upperRightIcon, _gorgX, _gorgY + _height - (_iconSize), _iconSize, _iconSize, null);
			_g2.drawString(lowerRightText, _gorgX, _gorgY + _height - _iconSize - lowerRightBounds.height + lowerRightBounds.y - _gap);
	
			_g2.drawImage(lowerLeftIcon, _gorgX + _iconSize, _gorgY + _height - _iconSize - 2, _iconSize, _iconSize, null);
			_g2.drawString(upperLeftText, _gorgX + (_iconSize * 2) + _gap, _gorgY + _height - upperLeftBounds.height + upperLeftBounds.y - _gap);
	
			// default: bottom and right.
			_g2.drawImage(lowerRightIcon, _gorgX + _width - _iconSize, _gorgY + _height - _iconSize - 2, _iconSize, _iconSize, null);
			_g2.drawString(upperRightText, _gorgX + _width - _iconSize - upperRightBounds.width - _gap, _gorgY + _height - upperRightBounds.height + upperRightBounds.y - _gap);
		}	
	}

}
