/*
 * When the watched component is shown, asks the dialog's focusComponent for focus within its
 * window, so keyboard input goes there without a click.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * フォーカス設定リスナ。
 */
final class FocusOnShowListener extends ComponentAdapter {
	private ImageDialog dialog;

	FocusOnShowListener(ImageDialog dial) {
		dialog = dial;
	}

	public final void componentShown(ComponentEvent e) {
		dialog.focusComponent.requestFocusInWindow();
	}
}//class FocusOnShowListener
