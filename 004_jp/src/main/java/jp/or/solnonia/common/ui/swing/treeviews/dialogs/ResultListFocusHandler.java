/*
 * Focus handler for the search dialog's result list. When the list gains focus with nothing
 * selected, it selects the first row, or sends focus back to the search field if the list is
 * empty. On Windows it saves the input method composition state in the dialog's shared
 * compositionEnabled field when focus arrives and restores it when focus leaves, so the two
 * methods work as a pair.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import jp.or.solnonia.common.system.AppEnvironment;

final class ResultListFocusHandler extends FocusAdapter {
	private TextSearchDialog dialog;
	
	ResultListFocusHandler(TextSearchDialog dialog) { this.dialog = dialog; }
    /* (非 Javadoc)
     * @see java.awt.event.FocusAdapter#focusGained(java.awt.event.FocusEvent)
     */
    public final void focusGained(FocusEvent fe) {
        super.focusGained(fe);
        AppEnvironment.logDebug("Focus Gained on search result.", 1);
        // getSelectedIndex returns -1 when no row is selected; for example, with 5 hits and no
        // selection, row 0 is selected so arrow keys have a starting row.
        int idx = this.dialog.resultList.getSelectedIndex();
        if(idx < 0) {
            int count = this.dialog.resultList.getModel().getSize();
            if(count > 0) this.dialog.resultList.setSelectedIndex(0);
            else          this.dialog.searchField.requestFocusInWindow();
        }
        // On Windows, remember the input method composition state in compositionEnabled and turn
        // composition off while the list has focus.
        if(AppEnvironment.isWindows()) {
            this.dialog.compositionEnabled = dialog.resultList.getInputContext().isCompositionEnabled();
            this.dialog.resultList.getInputContext().setCompositionEnabled(false);
        }
    }
    
    /* (非 Javadoc)
     * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
     */
    public final void focusLost(FocusEvent fe) {
        // Restores the state that focusGained saved; if the list loses focus before it ever gained
        // it, the field's default value is applied.
        if(AppEnvironment.isWindows()) {
            this.dialog.resultList.getInputContext().setCompositionEnabled(this.dialog.compositionEnabled);
            super.focusLost(fe);
        }
    }
}
