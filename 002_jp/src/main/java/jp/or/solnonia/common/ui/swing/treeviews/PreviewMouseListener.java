/*
 * Records the press position as the start point for PreviewDragListener's drag deltas. Release
 * does nothing and clicks are only logged.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.core.AppEnvironment;

final class PreviewMouseListener extends MouseAdapter {
	
	private PreviewDialog dialog = null;
	
	PreviewMouseListener(PreviewDialog dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public final void mousePressed(MouseEvent e) {
		Point lastPoint = e.getPoint();
		// Copies the coordinates into the existing Point, keeping the same instance that the drag
		// listener reads.
		dialog.lastMousePoint.x = lastPoint.x;
		dialog.lastMousePoint.y = lastPoint.y;
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
	}

	@Override
	public final void mouseClicked(MouseEvent event) {
		AppEnvironment.logDebugAt("Mouse clicked", 1);
	}
}
