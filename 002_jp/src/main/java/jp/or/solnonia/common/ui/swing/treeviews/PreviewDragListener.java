/*
 * Pans the source tree while the user drags over the preview canvas. Each drag event takes the
 * move since lastMousePoint and converts it from preview pixels to tree units using the
 * preview-to-tree scale. It adds the result to treeView's scroll origin, then refreshes viewRect
 * and repaints both views; PreviewMouseListener seeds the start point on press.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import jp.or.solnonia.common.core.AppEnvironment;

final class PreviewDragListener extends MouseMotionAdapter {

	private PreviewDialog dialog = null;
	
	PreviewDragListener(PreviewDialog p) {
		super();
		dialog = p;
	}
	
	@Override
	public final void mouseDragged(MouseEvent e) {

		// Nothing is panned until a preview clone exists.
		if(dialog.treeView == null || dialog.workView == null) return;

		dialog.treeView.prepareScroll();
		
		Rectangle rect = dialog.getViewSize();
		Point ptView = e.getPoint();
		// The delta is previous minus current. Example: with scaleX 0.05, dragging right by 10
		// pixels gives dx -10 and x -200, lowering scrollOrigin.x by 200.
		int dx = dialog.lastMousePoint.x - ptView.x;
		int dy = dialog.lastMousePoint.y - ptView.y;	
		dialog.lastMousePoint.x = ptView.x;
		dialog.lastMousePoint.y = ptView.y;
		
		// require transform to printing/preview zoom ratio.
		Rectangle immediate = dialog.treeView.computeTreeRect(
				dialog.treeView.getTree("Main").getRootNode());
		ZoomScale z = dialog.computeScale(rect, immediate);
		int x = (int) ((double) dx / z.scaleX);
		int y = (int) ((double) dy / z.scaleY);
		dialog.treeView.viewState.scrollOrigin.x += x;
		dialog.treeView.viewState.scrollOrigin.y += y;
		
		AppEnvironment.logDebugAt("mouse dragging (odx,ody,zr,x,y)=(" + dx + "," + dy + "," + z + "," + x + "," + y + ")", 1);
		
		dialog.updateViewRect();
		dialog.treeView.repaint();
		dialog.canvasPanel.repaint();
	}
}
