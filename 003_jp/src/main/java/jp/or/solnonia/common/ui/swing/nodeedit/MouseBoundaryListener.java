/*
 * Stores on the owner the point where the mouse last entered or left the resize grip label, in
 * that label's coordinates. A fresh Point copy is stored each time.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final
class MouseBoundaryListener
		extends
		MouseAdapter {

	MouseBoundaryListener( final NodeEditDialog owner ) {
		this.owner = owner;
	}

	private NodeEditDialog owner;

	@Override
	public
	final void mouseExited (MouseEvent event) {
		owner.mouseBoundaryPoint = new Point (event.getPoint());
	}

	@Override
	public
	final void mouseEntered (MouseEvent event) {
		owner.mouseBoundaryPoint = new Point (event.getPoint());
	}
}
