/*
 * Runs the SearchDialog's search when the OK action fires, leaving all search logic in the dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkActionListener implements ActionListener{
	private SearchDialog dialog;

	OkActionListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		dialog.search();
    }
}
