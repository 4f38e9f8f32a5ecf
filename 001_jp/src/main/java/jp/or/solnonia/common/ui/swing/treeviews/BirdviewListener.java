/*
 * Handles changes of the bird's-eye checkbox in ViewAdjustDialog. It reselects the current node,
 * writes the checkbox state to the zoom style's enabled flag and calls update. It then repaints
 * the map and the frame and recenters the view.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

/**
 * 鳥瞰モードを切り替えるリスナーです。
 *
 */
final class BirdviewListener implements ChangeListener
{
	private ViewAdjustDialog dialog = null;

	BirdviewListener( ViewAdjustDialog td)
	{
		super();
		dialog = td;
	}

	/**
	 * モードが選択されたときの処理を行います。
	 * @param evt 変更イベント
	 */
	@Override
	public final void stateChanged( ChangeEvent evt)
	{
		Logger.log( "BIRDVIEW", 3);
        // The dialog's treeView stays null until setTreeView is called, so events fired before
        // then are ignored.
        if( dialog.treeView == null) return;
		GraphNode node = dialog.treeView.getView().getSelectedNode();
		dialog.treeView.getView().mapModel.selectNode( node);
		ZoomStyle context = dialog.treeView.getModel().getZoomStyle();
		context.enabled = ((JCheckBox)evt.getSource()).isSelected();
		context.update();
		TreeViewPanel view = dialog.treeView.getView();
		view.paintMap( (Graphics)null);
		dialog.treeView.repaint();
		dialog.treeView.getView().recenter();
	}
}
