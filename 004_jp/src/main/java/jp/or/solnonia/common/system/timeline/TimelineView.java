/*
 * Interface between TimelineModel and a drawing surface: the model calls drawTimeline and
 * drawTasks, and AbstractTimelineView implements the origin, row height and drawing steps in terms
 * of its own primitives.
 */
package jp.or.solnonia.common.system.timeline;

import java.awt.Color;
import java.awt.Point;

/**
 * タイムラインビューインターフェースです。
 *
 */
public interface TimelineView {

	// ビューをリセットする
	public void reset( );

	/**
	 * The offset applied to every coordinate drawn afterwards.
	 */
	public void setOrigin( int x, int y );

	public void resetTaskHeight( int taskHeight );
	public int  getTaskHeight();

	/**
	 * タイムラインの時間軸の描画を行う
	 * @param unit
	 */
	public abstract void drawTimeline(int unit, Color color );

	/**
	 * タスクを描画する
	 */
	public abstract void drawTasks( );

	public void setModel( Object model );

	public Object getModel( );

	public abstract void setZoom( float scale );
	public abstract float getZoom( );

	/**
	 * フォントサイズを設定する
	 *
	 */
	public abstract void setFontSize( float size );

	/**
	 * Viewの左上原点をGetする
	 * @return
	 */
	public abstract Point getOrigin();
}
