package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * The listener for putting the focus into the search input field when the dialog gains it.
 *
 */
final class SearchFieldFocusListener extends FocusAdapter {
	private SearchDialog dialog;

	/**
	 * The constructor for SearchFieldFocusListener
	 * @param dialog
	 */
	SearchFieldFocusListener(SearchDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		// Focus that lands on the dialog itself is handed on to the search field, so typing goes
		// straight into it.
		dialog.searchField.requestFocusInWindow();
	}
}
