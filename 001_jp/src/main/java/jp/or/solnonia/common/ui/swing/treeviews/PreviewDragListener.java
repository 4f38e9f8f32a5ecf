/*
 * Turns drags on the preview into scrolling of the main tree view. The movement since the last
 * dragPoint is divided by the preview-to-map scale and added to the main view's origin, then the
 * red rectangle and both views are redrawn.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import jp.or.solnonia.common.core.Logger;

/**
 * プレビューパネルのドラッグ、マウス移動コールバック.
 * 
 */
final class PreviewDragListener extends MouseMotionAdapter {

	/** コールバック バックリンク. */
	private PreviewDialog preview;
	
	/**
	 * Constructor.
	 * @param dialog dialog 移動対象となるダイアログ
	 */
	PreviewDragListener(PreviewDialog dialog) {
		super();
		preview = dialog;
	}

	/**
	 * ドラッグリスナ.
	 */
	@Override
	public final void mouseDragged(MouseEvent e) {
		// Drags are ignored until renderPreview has created workView.
		if (preview.treeView == null || preview.workView == null) {
			return;
		}
		preview.treeView.resetMiniToolBox();
		Rectangle prb = preview.getPreviewBounds();
		Point p = e.getPoint();
		
		// dragPointの更新.
		int odx = preview.dragPoint.x - p.x;
		int ody = preview.dragPoint.y - p.y;
		preview.dragPoint.x = p.x;
		preview.dragPoint.y = p.y;
		
		Rectangle r = preview.treeView.getNodeBounds(
			preview.treeView.getTreeById("Main").getRoot());
		
		ZoomScale zs = preview.computeScale(prb, r);
		// Example: a 10-pixel drag right with scaleX 0.1 gives odx -10 and dx -100, so origin.x
		// drops by 100; the division is truncated to int.
		int dx = (int) (odx / zs.scaleX);
		int dy = (int) (ody / zs.scaleY);

		preview.treeView.mapModel.origin.x += dx;
		preview.treeView.mapModel.origin.y += dy;

		
		// メイン画面のTreeViewのviewportを変更.
		Logger.log("mouse dragging "
			+ "(odx,ody,zr,x,y)=("
			+ odx + "," + ody + ","
			+ zs + ","
			+ dx + "," + dy + ")",
			1);

		preview.updateViewport();
		preview.treeView.repaint();
		preview.previewPanel.repaint();
	}
}
