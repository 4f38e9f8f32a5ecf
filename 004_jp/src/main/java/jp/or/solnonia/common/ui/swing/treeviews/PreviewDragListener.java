/*
 * Lets the user pan the main tree view by dragging inside the preview panel. Each drag event
 * measures the pixel distance from the anchor that the press listener set. It converts that
 * distance to tree units through the preview-to-tree scale and adds it to the tree view's scroll
 * offset. It then moves the anchor and repaints both views.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

final class PreviewDragListener extends MouseMotionAdapter {
	
	private TreePreviewDialog dialog = null;
	
	PreviewDragListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void mouseDragged(MouseEvent e) {
		
		/*
		 * if dragging view, move treeview position.
		 */
		if (dialog.treeView == null) {
			return;
		}
		if (dialog.workView == null) {
			return;
		}
		
		dialog.treeView.stopMiniAnimation();
		
		Rectangle r = dialog.getPreviewBounds();
		

		Point p = e.getPoint();
		// The step is the anchor minus the current point, so dragging 10 pixels to the right gives
		// dx = -10, which lowers the scroll offset.
		int dx = dialog.dragAnchor.x - p.x;
		int dy = (dialog.dragAnchor.y - p.y);

		// Moving the anchor to the current point makes each event apply only the movement since
		// the previous event.
		dialog.dragAnchor.x = p.x;
		dialog.dragAnchor.y = p.y;

		TWMUIViewTreeElemIntf mainElem = dialog.treeView.getView("Main").getElem();
		Rectangle treeBounds = dialog.treeView.getScaledBounds( mainElem);

		// Dividing by the scale enlarges the step. At scaleX 0.1, a 10-pixel drag moves the tree
		// by 100 units.
		ScaleFactors zr = dialog.computeScale(r, treeBounds);
		// convert preview offset to tree coordinates
		int x = (int) (dx / zr.scaleX);
		int y = (int) (dy / zr.scaleY);

		dialog.treeView.mapController.scrollOffset.x += x;
		dialog.treeView.mapController.scrollOffset.y += y;

		AppEnvironment.logDebug("mouse dragging (odx,ody,zr,x,y)=(" + dx + "," + dy + "," + zr + "," + x + "," + y + ")", 1);

		// The red view rectangle is recomputed from the new offset before either view repaints.
		dialog.updateViewRect();
		dialog.treeView.repaint();
		dialog.previewPanel.repaint();

	}

}
