/*
 * Passes key presses on the search button, with the dialog, to GuiUtils.handleEscape; other keys
 * keep the button's normal handling.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class SearchButtonKeyListener extends KeyAdapter {
	private SearchDialog dialog;
	SearchButtonKeyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void keyPressed(KeyEvent e) {
		// ESCキーの処理
		GuiUtils.handleEscape(dialog.self, e);
	}
}
