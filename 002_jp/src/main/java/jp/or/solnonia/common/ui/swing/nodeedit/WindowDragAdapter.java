/*
 * Moves the detail dialog's editDialog as the mouse is dragged. The first drag event only records
 * dragOrigin.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class WindowDragAdapter extends MouseMotionAdapter {
	private DetailDialog owner;	
	
	WindowDragAdapter(final DetailDialog owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public final void mouseDragged(MouseEvent e) {
		Point pt = e.getPoint();
		int dx = 0;
		int dy = 0;
		if (owner.dragOrigin != null) {
			// Example: origin (10,10) and pointer at (15,12) move the window by (5,2). The
			// component moves with the window, so the origin stays a valid reference point.
			dx = pt.x - owner.dragOrigin.x;
			dy = pt.y - owner.dragOrigin.y;
		} else {
			owner.dragOrigin = new Point(pt);
		}
		Point pt2 = new Point(owner.editDialog.getLocation());
		pt2.translate(dx, dy);
		owner.editDialog.setLocation(pt2);
	}
	
}
