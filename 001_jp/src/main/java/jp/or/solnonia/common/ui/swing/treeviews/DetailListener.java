/*
 * Copies the detail checkbox state into the zoom style's detailView flag and applies it with
 * update. It then reselects the current node, repaints the map and frame, and recenters the view.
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
 * 詳細表示を切り替えるリスナーです。
 */
final class DetailListener implements ChangeListener
{
	private ViewAdjustDialog dialog = null;

	DetailListener( ViewAdjustDialog td)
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
		Logger.log( "DETAIL", 3);
        // Skipped while no frame is bound.
        if( dialog.treeView == null) return;
		ZoomStyle context = dialog.treeView.getModel().getZoomStyle();
		context.detailView = ((JCheckBox)evt.getSource()).isSelected();
		context.update();
		// Unlike BirdviewListener, the node is reselected after the style update rather than
		// before it.
		GraphNode node = dialog.treeView.getView().getSelectedNode();
		dialog.treeView.getView().mapModel.selectNode( node);
		dialog.treeView.getView().paintMap( (Graphics)null);
		dialog.treeView.repaint();
		dialog.treeView.getView().recenter();
	}
}
