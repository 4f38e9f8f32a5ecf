/*
 * Zooms one step per wheel event. A bounded counter advances first. Only when the counter actually
 * moves are the dialog's transform and scale multiplied by 1.1 or its inverse, and the viewport is
 * then recentered so the visible center stays roughly in place.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;

import javax.swing.BoundedRangeModel;
import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * ホイール拡大縮小リスナ。表示コンポーネントに合わせてスクロールバーの範囲を変更し、位置も再計算して再配置する。
 */
public final class ZoomWheelListener extends MouseAdapter {
	private ImageDialog dialog;
	/**
	 * Value 0, extent 1, range -50 to 41, so the value stays within -50 to 40: at most 40 zoom-in
	 * and 50 zoom-out steps from the start.
	 */
	private final BoundedRangeModel zoomModel = new DefaultBoundedRangeModel(0, 1, -50, 41);

	protected ZoomWheelListener(ImageDialog dial) {
		dialog = dial;
	}

	/**
	 * ホイール拡大縮小
	 * @see java.awt.event.MouseAdapter#mouseWheelMoved(java.awt.event.MouseWheelEvent)
	 */
	public final void mouseWheelMoved(MouseWheelEvent e) {
		dialog.updateView();
		int type = e.getWheelRotation();
		if (type == 0) {
			return;
		}

		int oldZoom = zoomModel.getValue();
		int dir = type > 0 ? -1 : 1; // WheelDown:-1WheelUp:1
		zoomModel.setValue(oldZoom + 1 * dir);

		// ズーム段階が実際に変化した時だけ再描画
		if (oldZoom != zoomModel.getValue()) {
			Component comp = e.getComponent();

			Container vport = SwingUtilities.getAncestorOfClass(JViewport.class, comp);
			if (vport instanceof JViewport) {
				JViewport view = (JViewport) vport;
				Rectangle vr = view.getViewRect();

				//wheelUp:1.1 wheelDown:1/1.1(0.9090909090909091)
				double mul = type > 0 ? 0.9090909090909091 : 1.1;
				dialog.transform.scale(mul, mul);
				dialog.lastScale = mul;
				dialog.scale *= mul;
				Shape shape = AffineTransform.getScaleInstance(mul, mul).createTransformedShape(vr);
				Rectangle r = shape.getBounds();
				Point p = r.getLocation();
				// Adding half the size change keeps the center: a 200-wide view at x 100 scaled by
				// 1.1 gives x 110 and width 220, plus 10 gives 120.
				int dx = (r.width - vr.width) / 2;
				int dy = (r.height - vr.height) / 2;
				p.translate(dx, dy);
				view.setViewPosition(p);
				comp.invalidate();
				comp.getParent().repaint(); // panel
			}
		}
	}
}//class ZoomWheelListener
