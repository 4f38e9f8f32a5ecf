/*
 * Key listener on the whole search dialog: each key press is logged at debug level with its key
 * code, then handed to UiUtils.handleEscape with the dialog as the component.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

final class SearchDialogKeyListener extends KeyAdapter {
	private SearchDialog dialog;

	/**
	 * The constructor for SearchDialogKeyListener
	 * @param dialog
	 */
	SearchDialogKeyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		AppEnvironment.logDebugAt("kc=" + e.getKeyCode() + " on SearchDialog.", 1);
		UiUtils.handleEscape(dialog.self, e);
	}
}
