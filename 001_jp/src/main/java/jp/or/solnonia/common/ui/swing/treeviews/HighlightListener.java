/*
 * Writes the highlight checkbox state into the zoom style's highlightSelected flag and applies it
 * with update. It then repaints the map and frame and recenters, without reselecting the node.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.Graphics;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

/**
 * 選択ノードの明示を切り替えるリスナーです。
 */
final class HighlightListener implements ChangeListener
{
	private ViewAdjustDialog dialog = null;

	HighlightListener( ViewAdjustDialog td)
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
		Logger.log( "HILIGHTEN SELECTED NODE", 3);
        if( dialog.treeView == null) return;
		ZoomStyle context = dialog.treeView.getModel().getZoomStyle();
		// The cast relies on this listener being registered only on a JCheckBox, as
		// ViewAdjustDialog does with highlightCheckBox.
		context.highlightSelected = ((JCheckBox)evt.getSource()).isSelected();
		context.update();
		TreeViewPanel view = dialog.treeView.getView();
		view.paintMap( (Graphics)null);
		dialog.treeView.repaint();
		dialog.treeView.getView().recenter();
	}
}
