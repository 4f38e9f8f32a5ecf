/*
 * Handles keys on the search result list. Every press is first given to UiUtils.handleEscape and
 * logged. Then Enter or Space jumps the tree view to the selected result through jumpToSelected,
 * and Tab hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.swing.editmenu.UiUtils;

/**
 * The listener for receiving key event on search result table.
 *
 */
final class SearchResultKeyListener extends KeyAdapter {
	private SearchDialog dialog;

	/**
	 * The constructor for SearchResultKeyListener
	 * @param dialog
	 */
	SearchResultKeyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void keyPressed(KeyEvent e) {
		UiUtils.handleEscape(dialog.self, e);
		AppEnvironment.logDebugAt("Key pressed over result list. KeyCode=" + e.getKeyCode(), 1);
		
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
		case KeyEvent.VK_SPACE:
			dialog.jumpToSelected();
			break;
		case KeyEvent.VK_TAB:
			// Just hide itself.
			dialog.self.setVisible(false);
			break;
		}
		
		// Other keys pass through the switch untouched; the KeyAdapter super methods have empty
		// bodies.
		super.keyPressed(e);
	}
	
	@Override
	public final void keyTyped(KeyEvent e) {
		AppEnvironment.logDebugAt("Key typed over result list. Key=[" + e.getKeyChar() + "] KeyCode=" + e.getKeyCode(), 1);

		super.keyTyped(e);
	}
}
