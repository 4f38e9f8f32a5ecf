/*
 * Runs TextSearchDialog.search when its action fires; all search logic stays in the dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SearchActionListener implements ActionListener {
    private TextSearchDialog dialog;

    SearchActionListener(TextSearchDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {

	dialog.search();
    }

}
