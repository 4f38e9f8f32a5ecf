/*
 * Refreshes the dialog's view on each adjustment event, ignoring its contents, so the displayed
 * region keeps up with scroll bar movement.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * 表示範囲（ビューポート）変更ハンドラ。スクロールバーの変更に合わせて、更新処理を行う。
 */
final class ViewScrollListener implements AdjustmentListener {
	private ImageDialog dialog;

	ViewScrollListener(ImageDialog dial) {
		dialog = dial;
	}

	public final void adjustmentValueChanged(AdjustmentEvent event) {
		dialog.updateView();
	}
}//class ViewScrollListener
