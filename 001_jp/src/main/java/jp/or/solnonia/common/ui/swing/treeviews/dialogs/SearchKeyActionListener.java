/*
 * When the keyword field fires its action on Enter, focus moves to the next component under the
 * dialog's focus policy, which is the result list.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchKeyActionListener implements ActionListener {
	private SearchDialog dialog;
	SearchKeyActionListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void actionPerformed(ActionEvent e) {
		dialog.searchKeyField.transferFocus();
	}
}
