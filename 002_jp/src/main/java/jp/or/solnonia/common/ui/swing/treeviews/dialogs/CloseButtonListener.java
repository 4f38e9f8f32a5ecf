/*
 * Hides the search dialog on a button click; the dialog's setVisible(false) override then clears
 * its saved nodes and returns focus to the tree view, if one is set.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener {
	private SearchDialog dialog;

	/**
	 * The constructor for CloseButtonListener
	 * @param dialog
	 */
	CloseButtonListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg) {
		dialog.setVisible(false);
	}
}
