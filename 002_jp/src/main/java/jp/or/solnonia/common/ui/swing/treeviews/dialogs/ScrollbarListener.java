/*
 * Adjustment listener that refreshes the dialog's view on every scroll bar value change, whatever
 * the event's value or type.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * スクロールバーハンドラ。
 */
final class ScrollbarListener implements AdjustmentListener {
	private ImageDialog dialog;

	ScrollbarListener(ImageDialog dial) {
		dialog = dial;
	}

	public final void adjustmentValueChanged(AdjustmentEvent event) {
		dialog.updateView();
	}
}//class ScrollbarListener
