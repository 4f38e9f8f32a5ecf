/*
 * Keeps the preview dialog in step with the tree view it watches. renderPreview installs it as
 * that view's listener and fills in workView and treeView. While the dialog is visible and a
 * working copy exists, the focus, element and component callbacks drop the cached tree image,
 * apply the change to the working copy and render again. clearSelection only moves the view
 * rectangle, and refresh hides and disposes the dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.listeners.TreeViewListener;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

public final class TreeViewSyncListener implements TreeViewListener {

	/* This object hold reference of preview object */
	public TWMTreeViewComponent workView;
	public TWMTreeViewComponent treeView;
	
	private TreePreviewDialog dialog;
	
	public TreeViewSyncListener(TreePreviewDialog treePreviewDialog) {
		super();
		dialog = treePreviewDialog;
		workView = null;
		treeView = null;

	}
	@Override
	public final void updateComponent(
			final TWMTreeViewComponent comp) {
		
		AppEnvironment.logDebug("*******", 1);
		
		// Changes are skipped while the dialog is hidden; setVisible(true) clears the cached
		// image, so the next show renders the current state.
		if ( ! dialog.self.isVisible()) {
			return;
		}
		if (workView == null) {
			return;
		}
		if (dialog.treeImage != null) {
			dialog.treeImage.flush();
		}
		// Setting treeImage to null makes refreshPreview render again instead of only rescaling
		// the cached image.
		dialog.treeImage = null;
		// The focus is matched by node id because the working copy holds its own elements.
		TWMNode node = (TWMNode) comp.getFocusedElement().getUserObject();
		workView.focusNodeById(node.getId());
		dialog.refreshPreview();
		dialog.updateViewRect();
		dialog.self.repaint();
	}

	@Override
	public final void addElement(TWMUIViewTreeElemIntf elem) {

		AppEnvironment.logDebug("*******", 1);

		if ( ! dialog.self.isVisible()) {
			return;
		}
		if (workView == null) {
			return;
		}
		if (dialog.treeImage != null) {
			dialog.treeImage.flush();
		}
		dialog.treeImage = null;
		TWMNode node = (TWMNode) elem.getUserObject();
		TWMUIViewTreeElemIntf elem2 = workView.getView("Main").findElem(node.getId());
		if (elem2 != null) {
			
			// The matching element's visible flag takes the source element's read-only value. When
			// no element matches, nothing is rendered, but the cache has already been dropped.
			elem2.setVisibleFlag(elem.isReadOnly());
			dialog.refreshPreview();
			dialog.updateViewRect();
			dialog.self.repaint();
		}
	}


	
	@Override
	public final synchronized void clearSelection() {

		AppEnvironment.logDebug("*******", 1);

		if ( ! dialog.self.isVisible()) {
			return;
		}
		if (workView == null) {
			return;
		}
		if (treeView == null) {
			return;
		}
		if (dialog.previewPanel == null) {
			return;
		}
		// A preview image must already exist, because only the red rectangle moves here and
		// nothing is rendered again.
		if (dialog.previewImage == null) {
			return;
		}
		dialog.updateViewRect();
		dialog.previewPanel.repaint();
	}
	
	@Override
	public final void addComponent(TWMTreeViewComponent comp ) {
		
		AppEnvironment.logDebug("*******", 1);

		if ( ! dialog.self.isVisible()) {
			return;
		}
		if (workView == null) {
			return;
		}

		if (dialog.treeImage != null) {
			dialog.treeImage.flush();
		}
		dialog.treeImage = null;
		// The component's main view state is copied into the working copy before the focus moves.
		workView.restoreViewState(comp.getView("Main"));
		TWMNode node = (TWMNode) comp.getFocusedElement().getUserObject();
		workView.focusNodeById(node.getId());
		dialog.refreshPreview();
		dialog.self.repaint();
	}
	
	@Override
	public final void refresh() {

		AppEnvironment.logDebug("*******", 1);

		if (workView == null) {
			return;
		}
		// This runs even while the dialog is hidden; dispose releases the window's native
		// resources.
		dialog.self.setVisible(false);
		dialog.self.clearImages();
		dialog.self.dispose();
	}
	
	@Override
	public final void removeComponent(TWMTreeViewComponent comp) {
		
		AppEnvironment.logDebug("*******", 1);
		
		if ( ! dialog.self.isVisible()) {
			return;
		}
		if (workView == null) {
			return;
		}
		if (dialog.treeImage != null) {
			dialog.treeImage.flush();
		}
		dialog.treeImage = null;
		TWMNode node = (TWMNode) comp.getFocusedElement().getUserObject();
		workView.focusNodeById(node.getId());
		dialog.refreshPreview();
		dialog.updateViewRect();
		dialog.self.repaint();
	}
	
}
