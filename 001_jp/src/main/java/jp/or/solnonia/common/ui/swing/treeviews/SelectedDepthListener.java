/*
 * Copies the selected-depth slider value into the zoom style and applies it with update. The
 * dialog's refreshLocation then reselects and recenters the current node before the frame is
 * repainted.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

/**
 * 選択部の表示深さを変化させるリスナーです。
 *
 */
final class SelectedDepthListener implements ChangeListener
{
	private ViewAdjustDialog dialog = null;

	SelectedDepthListener( ViewAdjustDialog td)
	{
		super();
		dialog = td;
	}

	/**
	 * スライダーの値が変化したときの処理を行います。
	 * @param evt 変更イベント
	 */
	@Override
	public final void stateChanged( ChangeEvent evt)
	{
        if( dialog.treeView == null) return;
		ZoomStyle context = dialog.treeView.getModel().getZoomStyle();
		JSlider slider = (JSlider)evt.getSource();
		// JSlider fires on every value change while dragging, so this runs for each intermediate
		// value.
		context.selectedDepth = slider.getValue();
		context.update();
		Logger.log( "SELECTED DEPTH:" + context.selectedDepth, 1);
		dialog.refreshLocation();
		dialog.treeView.repaint();
	}
}
