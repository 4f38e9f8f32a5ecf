/*
 * Drag handler on the resize grip. It resizes the dialog so that the dialog's bottom-right corner
 * follows the pointer.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final
class ResizeDragListener
		extends
		MouseMotionAdapter {

	ResizeDragListener( final NodeEditDialog owner) {
		this.owner = owner;
	}

	private NodeEditDialog owner;
	@Override
	public
	final void mouseDragged (MouseEvent me) {

		Point pn = me.getLocationOnScreen();
		Point ps = owner.self.getLocationOnScreen();

		int  x = pn.x - ps.x;
		int  y = pn.y - ps.y;
		// Width and height are the pointer's offset from the dialog's screen origin. For example,
		// a pointer at (700, 450) with the dialog at (200, 150) gives 500 x 300. If either offset
		// is below 100, the size is left unchanged.
		if (x >= 100 && y >= 100) {
			this.owner.self.setSize(x, y);
			return;
		}
	}
} // --- END
