/*
 * Receives change events from the main tree view and keeps the preview dialog in step. Each
 * handler except viewClosed returns at once while the dialog is hidden or previewView is unset.
 * Folding, selection, tree and model changes drop zoomImage, copy the change into previewView and
 * call refreshPreview so the capture is rebuilt, while a viewport change only recomputes and
 * redraws the red rectangle. viewClosed hides the dialog, releases its images and disposes it.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.TreeModel;
import jp.or.solnonia.common.ui.swing.event.ViewListener;
import jp.or.solnonia.common.util.search.node.MapNode;

/**
 * 同期イベントリスナ.
 * 
 */
public final class PreviewSyncListener implements ViewListener {
	
	/** バックリンク. */
	private PreviewDialog preview;

	/** プレビューのための描画領域. */
	public TreeViewPanel previewView;
	/** 本体操作のための描画領域. */
	public TreeViewPanel treeView;
	
	/**
	 * Constructor.
	 * @param dialog dialog
	 */
	public PreviewSyncListener(PreviewDialog dialog) {
		preview = dialog;
		previewView = null;
		treeView = null;
	}

	@Override
	public void nodeFoldingChanged(GraphNode node) {
		Logger.log("*******", 1);
		if (!preview.dialog.isVisible()) {
			return;
		}
		if (previewView == null) {
			return;
		}

		if (preview.zoomImage != null) {
			preview.zoomImage.flush();
		}
		preview.zoomImage = null;

		// Nodes are matched across the two views by the MapNode id; when the preview tree has no
		// match, zoomImage stays cleared but no refresh happens here.
		MapNode mapNode = (MapNode) node.getUserObject();
		TreeModel prm = previewView.getTreeById("Main");
		
		GraphNode prn = prm.findNode(mapNode.getId());
		if (prn != null) {
			// The preview node's state is copied from the main view node.
			prn.setFolded(node.isFolded());
	
			preview.refreshPreview();
			preview.updateViewport();
			preview.dialog.repaint();
		}
	}

	@Override
	public void selectionChanged(TreeViewPanel p) {
		Logger.log("*******", 1);
		if (!preview.dialog.isVisible()) {
			return;
		}
		if (previewView == null) {
			return;
		}
		if (preview.zoomImage != null) {
			preview.zoomImage.flush();
		}
		preview.zoomImage = null;

		MapNode mapNode = (MapNode) p.getSelectedNode().getUserObject();
		previewView.focusNodeObject(mapNode.getId());

		preview.refreshPreview();
		preview.updateViewport();
		preview.dialog.repaint();
	}

	@Override
	public void treeChanged(TreeViewPanel p) {
		Logger.log("*******", 1);
		if (!preview.dialog.isVisible()) {
			return;
		}
		if (previewView == null) {
			return;
		}
		
		if (preview.zoomImage != null) {
			preview.zoomImage.flush();
		}
		preview.zoomImage = null;

		// The preview takes the main view's "Main" tree before focusing the selected node's id in
		// it.
		previewView.setTree(p.getTreeById("Main"));
		MapNode mapNode = (MapNode) p.getSelectedNode().getUserObject();
		previewView.focusNodeObject(mapNode.getId());

		preview.refreshPreview();
		preview.dialog.repaint();
	}

	@Override
	public void modelChanged(TreeViewPanel p) {
		Logger.log("*******", 1);
		if (!preview.dialog.isVisible()) {
			return;
		}
		if (previewView == null) {
			return;
		}
		if (preview.zoomImage != null) {
			preview.zoomImage.flush();
		}
		preview.zoomImage = null;

		MapNode mapNode = (MapNode) p.getSelectedNode().getUserObject();
		previewView.focusNodeObject(mapNode.getId());

		preview.refreshPreview();
		preview.updateViewport();
		preview.dialog.repaint();
	}

	@Override
	public synchronized void viewportChanged() {
		Logger.log("*******", 1);
		if (!preview.dialog.isVisible()) {
			return;
		}
		if (previewView == null
			|| treeView == null
			|| preview.previewPanel == null) {
			return;
		}
		// Nothing is redrawn until a preview image exists; viewport changes never recapture.
		if (preview.previewImage == null) {
			return;
		}
		preview.updateViewport();
		preview.previewPanel.repaint();
	}

	@Override
	public void viewClosed() {
		Logger.log("*******", 1);
		if (previewView == null) {
			return;
		}
		// Runs even while the dialog is hidden; preview.dialog is the dialog itself.
		preview.dialog.setVisible(false);
		preview.dialog.clearImages();
		preview.dialog.dispose();
	}
}
