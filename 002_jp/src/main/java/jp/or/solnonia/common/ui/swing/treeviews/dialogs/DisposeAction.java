/*
 * Action listener that closes the given image dialog by disposing it whenever its action fires,
 * ignoring the event details.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 閉じるアクション処理。
 */
final class DisposeAction implements ActionListener {
	private ImageDialog dialog;

	DisposeAction(ImageDialog dial) {
		dialog = dial;
	}

	public final void actionPerformed(ActionEvent e) {
		dialog.dispose();
	}
}//class DisposeAction
