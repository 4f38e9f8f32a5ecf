/*
 * Pans the source tree view as the user drags across the preview panel. Each drag event takes the
 * mouse movement since the last recorded point and converts it from preview pixels to tree units.
 * It then adds that amount to the tree view's offset, recomputes the highlight, and repaints both
 * views.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.model.ConfigSource;

final class PreviewDragListener extends MouseMotionAdapter{

	private PreviewDialog owner = null;

	PreviewDragListener(PreviewDialog dialog){
		super();
		owner = dialog;
	}

	@Override
	public final void mouseDragged(MouseEvent e){

		if(owner.treeView == null || owner.workView == null)
			return;

		owner.treeView.updateMiniToolBox();
		Rectangle gBounds = owner.getPreviewSize();

		Point p = e.getPoint();
		// The delta is previous minus current, so with scale 0.05 a 10-pixel drag to the right
		// gives -10 and moves the offset by -200. The highlight then moves 10 pixels right,
		// following the cursor.
		int dx = owner.dragPoint.x - p.x;
		int dy = owner.dragPoint.y - p.y;

		owner.dragPoint.x = p.x;
		owner.dragPoint.y = p.y;

		ConfigSource scope = owner.treeView.getMap("Main").getRoot();
		Rectangle tRect =
				owner.treeView
				.getTreeBounds(scope);

		ZoomRatio zr = owner.computeScale(gBounds, tRect);

		int x = (int)(dx / zr.scaleX);
		int y = (int)(dy / zr.scaleY);

		owner.treeView.viewState.offset.x += x;
		owner.treeView.viewState.offset.y += y;

		AppEnv.logAtLevel("mouse dragging (odx,ody,zr,x,y)=("
				+ dx + "," + dy + "," + zr + "," + x + "," + y + ")", 1);

		owner.updateViewport();
		owner.treeView.repaint();
		owner.previewPanel.repaint();

	}

}
