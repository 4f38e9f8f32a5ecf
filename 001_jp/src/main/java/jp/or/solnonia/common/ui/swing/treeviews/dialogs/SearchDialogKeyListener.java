/*
 * Logs the key code of each key pressed on the dialog window and passes the event, with the
 * dialog, to GuiUtils.handleEscape; nothing else is done with the key.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class SearchDialogKeyListener extends KeyAdapter {
	private SearchDialog dialog;
	SearchDialogKeyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void keyPressed(KeyEvent e) {
		Logger.log("kc=" + e.getKeyCode() + " on SearchDialog.", 1);
		// ESCキーの処理
		GuiUtils.handleEscape(dialog.self, e);
	}
}
