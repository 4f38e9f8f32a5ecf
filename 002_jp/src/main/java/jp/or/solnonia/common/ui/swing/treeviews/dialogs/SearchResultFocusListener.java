package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.core.AppEnvironment;

/**
 * On focus, selects the first result, or sends focus back to the search field when the list is
 * empty. On Windows, IME composition is off while the list has focus.
 */
final class SearchResultFocusListener extends FocusAdapter {
	private SearchDialog dialog;

	/**
	 * The constructor for SearchResultFocusListener
	 * @param dialog
	 */
	SearchResultFocusListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void focusGained(FocusEvent e) {
		super.focusGained(e);
		
		AppEnvironment.logDebugAt("Focus Gained on search result.", 1);
		int selectedIndex;
		// Only when nothing is selected; an existing selection is kept.
		if ((selectedIndex = dialog.resultList.getSelectedIndex()) < 0) {
			int rows;
			if ((rows = dialog.resultList.getModel().getSize()) > 0) {
				dialog.resultList.setSelectedIndex(0);
			} else {
				// If there's no search results, go back to search key field.
				dialog.searchField.requestFocusInWindow();
			}
		}
		
		if (AppEnvironment.isWindows()) {
			// Turn off IME on search result list on Windows.
			dialog.compositionEnabled = dialog.resultList.getInputContext().isCompositionEnabled();
			dialog.resultList.getInputContext().setCompositionEnabled(false);
		}
	}
	
	@Override
	public final void focusLost(FocusEvent e) {
		if (AppEnvironment.isWindows()) {
			// Restore IME on search result list on Windows.
			dialog.resultList.getInputContext().setCompositionEnabled(dialog.compositionEnabled);
			
			super.focusLost(e);
		}
	}
}
