/*
 * Stores the press point as the drag anchor, which the drag listener reads through the dialog, so
 * the first drag step is measured from where the button went down. Release does nothing, and a
 * click only logs.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class PreviewMouseListener extends MouseAdapter {

	private TreePreviewDialog dialog = null;
	
	PreviewMouseListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void mousePressed(MouseEvent e) {
		Point p = e.getPoint();
		dialog.dragAnchor.x = p.x;
		dialog.dragAnchor.y = p.y;
	}

	@Override
	public final void mouseReleased(MouseEvent e) {
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		AppEnvironment.logDebug("Mouse clicked", 1);
	}

}
