/*
 * Handles the Cancel button: puts back the body's original content type if it was edited, clears
 * the dialog's node and hides the dialog without writing anything to the node.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelEditAction implements ActionListener {
	private jp.or.solnonia.common.ui.swing.nodeedit.NodeEditDialog dialog;
	CancelEditAction(jp.or.solnonia.common.ui.swing.nodeedit.NodeEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e0) {
		//プレーン・リッチテキスト本文のフォーマット指定をリセットする
		dialog.restoreBodyFormat();

		dialog.node = null;
		dialog.self.setVisible(false);
	}
}
