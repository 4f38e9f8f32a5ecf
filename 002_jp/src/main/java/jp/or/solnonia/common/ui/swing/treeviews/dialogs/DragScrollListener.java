/*
 * Lets the user pan the image by dragging. A press sets the move cursor and records the pointer in
 * viewport coordinates. Each drag shifts the view by the pointer's movement since the last event.
 * A release restores the default cursor. lastPoint is the only state shared between press and
 * drag, so a drag relies on a preceding press on the same component.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import jp.or.solnonia.common.core.AppEnvironment;

/**
 * 画像表示ドラッグによるスクロール時の処理クラス。
 * ドラッグ操作のスクロール機能を実装する（リスナ）
 * 
 * <pre>
 * ※フローティング表示する表示コンポーネント本体にこのリスナを設定する。
 * </pre>
 */
final class DragScrollListener extends MouseAdapter {
	private ImageDialog dialog;
	private final Cursor defCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	private final Cursor hndCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);

	/**
	 * Pointer position in viewport coordinates from the previous press or drag; the same object is
	 * updated in place.
	 */
	private final Point lastPoint = new Point();

	DragScrollListener(ImageDialog dial) {
		dialog = dial;
	}

	/**
	 * マウスドラッグ時
	 * @see java.awt.event.MouseAdapter#mouseDragged(java.awt.event.MouseEvent)
	 * @param e マウスイベント
	 */
	public final void mouseDragged(MouseEvent e) {
		Component comp = e.getComponent();

		// getUnwrappedParent skips any JLayer wrapper, so a layered panel still finds its
		// viewport; with any other parent the drag does nothing.
		Container c = SwingUtilities.getUnwrappedParent(comp.getParent());
		if (c instanceof JViewport) {
			dialog.updateView();
			AppEnvironment.logDebugAt("dr", 1);
			JViewport jv = (JViewport) c;
			Point pt = SwingUtilities.convertPoint(comp, e.getPoint(), jv);
			Point vp = jv.getViewPosition();
			// The view moves opposite to the pointer: dragging 10 px right shifts the view
			// position 10 px left, so the image follows the hand.
			vp.translate(lastPoint.x - pt.x, lastPoint.y - pt.y);
			((JComponent) comp).scrollRectToVisible(new Rectangle(vp, jv.getSize()));
			lastPoint.setLocation(pt);
		}
	}

	/**
	 * マウスドラッグ開始時
	 * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
	 * @param e マウスイベント
	 */
	public final void mousePressed(MouseEvent e) {
		Component comp = e.getComponent();
		comp.setCursor(hndCursor);
		Container c = SwingUtilities.getUnwrappedParent(comp.getParent());
		if (c instanceof JViewport) {
			AppEnvironment.logDebugAt("pr", 1);
			JViewport jv = (JViewport) c;
			Point pt = SwingUtilities.convertPoint(comp, e.getPoint(), jv);
			lastPoint.setLocation(pt);
		}
	}

	/**
	 * マウスドラッグ停止時
	 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
	 * @param e マウスイベント
	 */
	public final void mouseReleased(MouseEvent e) {
		e.getComponent().setCursor(defCursor);
	}
}//class DragScrollListener
