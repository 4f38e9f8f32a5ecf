/*
 * Keyboard handling for the result list. Each key first goes to GuiUtils.handleEscape with the
 * dialog. Enter and Space then jump the tree view to the selected result, and a Tab key event
 * hides the whole dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.swing.actions.GuiUtils;

final class ResultListKeyListener extends KeyAdapter {
	private SearchDialog dialog;
	ResultListKeyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void keyPressed(KeyEvent e) {
		// ESCキーの処理
		GuiUtils.handleEscape(dialog.self, e);
		int kc = e.getKeyCode();
		Logger.log("Key pressed over result list. KeyCode=" + kc, 1);
		switch (kc) {
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_SPACE:
			dialog.showSelectedResult();
			break;
		case KeyEvent.VK_TAB:
			// Hiding goes through SearchDialog.setVisible(false), which clears any explicit node
			// set and hands focus back to the tree view.
			dialog.self.setVisible(false);
			break;
		default:
			break;
		}
		super.keyPressed(e);
	}

	@Override
	public final void keyTyped(KeyEvent e) {
		Logger.log("Key typed over result list. Key=[" + e.getKeyChar() + "] KeyCode=" + e.getKeyCode(), 1);
		super.keyTyped(e);
	}
}
