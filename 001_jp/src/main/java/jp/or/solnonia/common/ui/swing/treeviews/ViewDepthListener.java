/*
 * Copies the overall display depth slider value into the zoom style's displayDepth and applies it
 * with update. It then keeps the selected node in place through refreshLocation and repaints the
 * frame.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

/**
 * 表示深さを変化させるリスナーです。
 *
 */
final class ViewDepthListener implements ChangeListener
{
	private ViewAdjustDialog dialog = null;

	ViewDepthListener( ViewAdjustDialog td)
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
		context.displayDepth = slider.getValue();
		context.update();
		Logger.log( "DEPTH:" + context.displayDepth, 1);
		// refreshLocation uses treeView without a null check, which the early return above covers.
		dialog.refreshLocation();
		dialog.treeView.repaint();
	}
}
