/*
 * On each resize of the watched component with the fit box selected, refreshes the view and then
 * refits the image to the new size; otherwise resizes are ignored.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * フローティング表示画面のリサイズ処理。リサイズに合わせて、自動調整（フィット）モードの場合は自動調整する。
 */
final class ResizeRefreshListener extends ComponentAdapter {
	private ImageDialog dialog;

	ResizeRefreshListener(ImageDialog dial) {
		dialog = dial;
	}

	public final void componentResized(ComponentEvent e) {
		// リサイズ時、フィットモードなら表示を更新し、自動調整する
		if (dialog.fitCheckBox.isSelected()) {
			dialog.updateView();
			dialog.updateFit();
		}
	}
}//class ResizeRefreshListener
