/*
 * Reacts only to property changes named maximum, refitting the image when the dialog's fit box is
 * selected; all other property names are ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 表示範囲の変更ハンドラ。自動調整で、スクロールバーの範囲が変わったときに、接続するリスナ。
 *
 * @see ResizeRefreshListener
 */
final class MaximumChangeListener implements PropertyChangeListener {
	private ImageDialog dialog;

	MaximumChangeListener(ImageDialog dial) {
		dialog = dial;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		// 自動調整モードの時、表示更新
		if (event.getPropertyName().equals("maximum")) {
			if (dialog.fitCheckBox.isSelected()) {
				dialog.updateFit();
			}
		}
	}
}//class MaximumChangeListener
