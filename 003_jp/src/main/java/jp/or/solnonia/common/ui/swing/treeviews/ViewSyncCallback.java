/*
 * Keeps the preview's work view in step with the source tree view it is registered on. Each tree
 * event handler returns early while the dialog is hidden or before a work view exists. It then
 * drops the cached zoomedImage, copies the change into the work view, and refreshes the preview
 * and highlight. A viewport change only moves the highlight, because the rendered image stays
 * valid.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.model.ConfigSource;
import jp.or.solnonia.common.ui.model.MapLock;
import jp.or.solnonia.common.ui.swing.event.ViewSettingsListener;
import jp.or.solnonia.common.util.node.view.Labeled;

public final class ViewSyncCallback implements ViewSettingsListener{

	public TreeViewComponent workView;
	public TreeViewComponent treeView;

	private PreviewDialog dialog = null;

	public ViewSyncCallback(PreviewDialog dialog){
		this.dialog = dialog;
		workView = null;
		treeView = null;
	}

	@Override
	public final void onSelectionChanged(TreeViewComponent vc){

		AppEnv.logAtLevel("*******", 1);

		if(!dialog.dialog.isVisible())
			return;


		if(workView == null)
			return;


		// 各種イベント後は拡大画像を更新
		if(dialog.zoomedImage != null){
			dialog.zoomedImage.flush();
		}

		dialog.zoomedImage = null;


		// The selection is matched by the id of the node's content, which must be Labeled or the
		// cast throws.
		Labeled lb = (Labeled)vc.getSelectedNode().getContent();
		workView.selectNode(
				lb.getId());

		dialog.refreshPreview();
		dialog.updateViewport();
		dialog.dialog.repaint();

	}

	@Override
	public final void onFoldToggled(ConfigSource source){

		AppEnv.logAtLevel("*******", 1);

		if(!dialog.dialog.isVisible())
			return;

		if(workView == null)
			return;

		// 各種イベント後は拡大画像を更新
		if(dialog.zoomedImage != null){
			dialog.zoomedImage.flush();
		}

		dialog.zoomedImage = null;


		// Inverts the fold state of the work view's node with the same id. If no such node exists,
		// the cache is still cleared but no refresh is made.
		Labeled lb = (Labeled)source.getContent();

		MapLock lock = workView.getMap("Main");
		ConfigSource old = lock.findNode(lb.getId());

		if(old != null){

			old.setFolded(!old.isFolded());

			dialog.refreshPreview();
			dialog.updateViewport();
			dialog.dialog.repaint();

		}

	}

	@Override
	public final synchronized void onViewportChanged(){

		AppEnv.logAtLevel("*******", 1);

		if(!dialog.dialog.isVisible())
			return;

		// Needs an existing previewImage, since the highlight is measured against it.
		if(workView == null || treeView == null || dialog.previewPanel == null)
			return;

		if(dialog.previewImage == null){
			return;
		}

		dialog.updateViewport();
		dialog.previewPanel.repaint();

	}

	@Override
	public final void onMapReplaced(TreeViewComponent vc){

		AppEnv.logAtLevel("*******", 1);

		if(!dialog.dialog.isVisible())
			return;

		if(workView == null)
			return;


		// 各種イベント後は前景＆拡大画像を更新
		if(dialog.zoomedImage != null){
			dialog.zoomedImage.flush();
		}
		dialog.zoomedImage = null;

		// The new map is set first, so the id lookup for the selection runs against it.
		workView.setMap(
				vc.getMap("Main"));

		Labeled lb = (Labeled)vc.getSelectedNode().getContent();
		workView.selectNode(
				lb.getId());

		dialog.refreshPreview();
		dialog.dialog.repaint();

	}

	@Override
	public final void onViewClosed(){

		AppEnv.logAtLevel("*******", 1);

		// When the source view closes, hides, clears and disposes of the dialog, even if it is not
		// visible.
		if(workView == null)
			return;

		dialog.dialog.setVisible(false);
		dialog.dialog.clearImages();
		dialog.dialog.dispose();

	}

	@Override
	public final void onNodeUpdated(TreeViewComponent vc){

		AppEnv.logAtLevel("*******", 1);

		if(!dialog.dialog.isVisible())
			return;

		if(workView == null)
			return;

		// 各種イベント後は前景を更新
		if(dialog.zoomedImage != null){
			dialog.zoomedImage.flush();
		}

		dialog.zoomedImage = null;

		Labeled lb = (Labeled)vc.getSelectedNode().getContent();
		workView.selectNode(
				lb.getId());

		dialog.refreshPreview();
		dialog.updateViewport();
		dialog.dialog.repaint();

	}
}
