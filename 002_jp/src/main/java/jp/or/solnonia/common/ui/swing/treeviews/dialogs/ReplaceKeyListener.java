package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

/**
 * The key listener for receiving key event in replace mode. 
 *
 */
final class ReplaceKeyListener extends KeyAdapter {
	private SearchDialog dialog;
	
	ReplaceKeyListener(SearchDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		// Passes the dialog itself, so escape in the replace field is handled the same way as in
		// the rest of the dialog.
		UiUtils.handleEscape(dialog.self, e);
	}
}
