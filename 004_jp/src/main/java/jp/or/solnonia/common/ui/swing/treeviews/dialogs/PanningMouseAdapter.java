/*
 * Drag-to-pan handler for a component whose unwrapped parent is a JViewport. Press switches to the
 * move cursor and stores the pointer position in viewport coordinates in lastPt. Each drag scrolls
 * the view by the pointer's movement since the last event, and release restores the default
 * cursor. lastPt is the state shared by press and drag, so a drag relies on an earlier press for
 * its starting point.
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

import jp.or.solnonia.common.system.AppEnvironment;

final class PanningMouseAdapter extends MouseAdapter {
	private final Cursor defCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR); //デフォルトカーソル
	private final Cursor hndCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);    //パン用カーソル
	private final Point   lastPt   = new Point();                                 //マウスボタンが押された座標を保持
	private TWMPicturePreviewFrame frame;

	PanningMouseAdapter(TWMPicturePreviewFrame target) {
		frame = target;
	}

	@Override public void mouseDragged(MouseEvent e) {
		Component c = e.getComponent();
		// getUnwrappedParent skips a JLayer wrapper, so the viewport is still found when the
		// component is decorated.
		Container p = SwingUtilities.getUnwrappedParent(c.getParent());
		if(p instanceof JViewport) {

			frame.resetNoOpIntervalCount();
			AppEnvironment.logDebug("dr", 1);
			JViewport vport = (JViewport)p;
			// Viewport coordinates do not move as the view scrolls, unlike the component's own
			// coordinates, so successive points can be compared.
			Point     pt    = SwingUtilities.convertPoint(c, e.getPoint(), vport);
			Point     vp    = vport.getViewPosition();
			// The view moves opposite to the pointer. Dragging 10 px right from lastPt gives a
			// (-10, 0) shift, moving the view position left so the image follows the hand.
			vp.translate(lastPt.x - pt.x, lastPt.y - pt.y);
			((JComponent)c).scrollRectToVisible(new Rectangle(vp, vport.getSize()));
			// Storing the new point makes each drag event apply only the movement since the
			// previous one, not the total since the press.
			lastPt.setLocation(pt);
		}
	}

	@Override public void mousePressed(MouseEvent e) {
		Component c = e.getComponent();
		// The cursor changes even when no viewport is found.
		c.setCursor(hndCursor);
		Container p = SwingUtilities.getUnwrappedParent(c.getParent());
		if(p instanceof JViewport) {
			AppEnvironment.logDebug("pr", 1);
			JViewport vport = (JViewport)p;
			Point pt = SwingUtilities.convertPoint(c, e.getPoint(), vport);
			lastPt.setLocation(pt);
		}
	}

	@Override public void mouseReleased(MouseEvent e) {
		Component c = e.getComponent();
		c.setCursor(defCursor);
	}

}
