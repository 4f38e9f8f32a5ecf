/*
 * Handles keys in the keyword field: each event goes first to GuiUtils.handleEscape, and Enter
 * runs the dialog's search.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class SearchKeyFieldKeyListener extends KeyAdapter {
	private SearchDialog dialog;
	SearchKeyFieldKeyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void keyPressed(KeyEvent e) {
		// ESCキーの処理
		GuiUtils.handleEscape(dialog.self, e);
		int kc = e.getKeyCode();
		switch (kc) {
		case KeyEvent.VK_ENTER:
			// Swing notifies key listeners before the field's Enter action, so results are filled
			// before SearchKeyActionListener moves focus to the list and its focus listener picks
			// row 0.
			dialog.execute();
		default:
			break;
		}
	}
}
