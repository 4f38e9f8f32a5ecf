package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.timeline.AbstractTimelineView;
import jp.or.solnonia.common.system.timeline.TimelineModel;
import jp.or.solnonia.common.ui.swing.util.AppIconProvider;

/**
 * スケールされたグラフィックスを表現するクラス
 * 
 */
final class ScaledGraphics extends AbstractTimelineView {

	private Graphics2D graphics = null;
	private float scale = 1.0f;
	/**
	 * The base size is 10 times the DPI scale, for example 15 at 1.5. All three sizes start equal,
	 * so drawText keeps the context's font until setFontSize changes it.
	 */
	private float baseFontSize = 10.0f * AppEnvironment.getDpiScale();
	private float fontSize = baseFontSize;
	private float previousFontSize = fontSize;
	private TimelineModel owner = null;
	
	/**
	 * コンストラクタ<br>
	 * 
	 * @param textModel スーパークラスへ渡すモデル
	 * @param model 描画範囲を提供するモデル
	 */
	ScaledGraphics(final TimelineModel textModel,
			final TimelineModel model) {
		
		super(textModel);
		this.owner = model;
	}

	/**
	 * グラフィックスをリセットする<br>
	 */
	@Override
	public void reset() {
		// graphics is null after this, so setGraphics must run before any draw call.
		this.graphics = null;
	}
	
	/**
	 * テキストを描画する<br>
	 * 
	 * @param x  X座標
	 * @param y  Y座標
	 * @param text  描画する文字列
	 * @param color 色
	 */
	@Override
	public void drawText(int x,int y,String text,Color color) {

		// previousFontSize changes only in setFontSize, so once the two differ the font is
		// re-derived on every call.
		if (previousFontSize != fontSize){
			graphics.setFont(graphics.getFont().deriveFont(fontSize));
		}
		
		// y moves up 5 units before scaling: y 25 at scale 2 draws at 40.
		AppIconProvider.drawText(graphics, (int)(x * scale),
				(int)((y - 5) * scale), text, color);
	}
	
	/**
	 * 線を描画する<br>
	 * 
	 * @param x  X座標
	 * @param y  Y座標
	 * @param x2  座標
	 * @param y2  座標
	 * @param width 描画パラメータ
	 * @param color 色
	 */
	@Override
	public void drawLine(int x,int y,int x2,int y2,int width,Color color) {
		AppIconProvider.drawLine(graphics, (int)(x * scale),
				(int)(y * scale),
				(int)(x2 * scale), (int)(y2 * scale), width, color);
	}
	
	/**
	 * 点線を描画する<br>
	 * 
	 * @param x  X座標
	 * @param y  Y座標
	 * @param x2  座標
	 * @param y2  座標
	 * @param width 描画パラメータ
	 * @param color 色
	 */
	@Override
	public void drawDottedLine(int x,int y,int x2,int y2,int width,Color color) {
		AppIconProvider.drawDottedLine(graphics, (int)(x * scale),
				(int)(y * scale),
				(int)(x2 * scale), (int)(y2 * scale), width, color, 8);
	}
	
	/**
	 * 四角形を描画する<br>
	 */
	@Override
	public void finishDrawing() {
		
		graphics.setColor(Color.BLACK);
		// The border starts at (1,1) and spans the owner's view rectangle scaled: 200x100 at 0.5
		// gives 100x50.
		graphics.drawRect(1, 1,
				(int)(owner.getViewRect().width * scale),
				(int)(owner.getViewRect().height * scale));
	}
	
	/**
	 * スケールを設定する<br>
	 * 
	 * @param value スケール
	 */
	@Override
	public void setZoom(float value) {
		this.scale = value;
	}
	
	/**
	 * スケールを取得する<br>
	 * 
	 * @return スケール
	 */
	@Override
	public float getZoom() {
		return scale;
	}
	
	/**
	 * フォントサイズを設定する<br>
	 * 
	 * @param value フォントサイズ
	 */
	@Override
	public void setFontSize(float value) {
		previousFontSize = fontSize;
		this.fontSize = value;
	}
	
	/**
	 * フォントサイズを取得する<br>
	 * 
	 * @return フォントサイズ
	 */
	@Override
	public float getFontSize() {
		return fontSize;
	}
	
	/**
	 * グラフィックスを取得する<br>
	 * 
	 * @return the graphics
	 */
	@Override
	public Object getModel() {
		return graphics;
	}
	
	/**
	 * グラフィックスを設定する<br>
	 * 
	 * @param graphics the graphics to set
	 */
	@Override
	public void setModel(Object graphics) {
		// The argument must be a Graphics2D, or the cast throws. Text antialiasing is switched on
		// for each new context.
		this.graphics = (Graphics2D)graphics;
		this.graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		AppEnvironment.logDebug("Set Graphics Ctx:"
				+ this.graphics.hashCode(),1);
	}
}
