/*
 * Copies each press location into the Point given at construction, changing that object in place
 * for whoever holds it.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PressPointListener extends MouseAdapter {
	private Point point;

	PressPointListener(Point point)
	{
		this.point =point;
	}

	@Override
	public final void mousePressed(MouseEvent event) {
		point.setLocation(event.getPoint());
	}
}
