/*
 * OK handler of TWMLangSelectorDialog: stores the selected list entry's node name as the dialog's
 * langCode, calls nodeSource.saveSelectedLang, then hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

final class OkActionListener implements ActionListener {
    private TWMLangSelectorDialog dialog;
    OkActionListener(TWMLangSelectorDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	// Without a selected row (getSelectedIndex returns -1) nothing happens; the row holds a TWMNode.
	if (dialog.langList.getSelectedIndex() < 0) {
		return;
	}
	// The cast assumes every list model element is a TWMNode; any other type throws
	// ClassCastException.
	dialog.langCode =  ((TWMNode)dialog.listModel.getElementAt(dialog.langList.getSelectedIndex())).getName();
	dialog.nodeSource.saveSelectedLang();
	dialog.self.setVisible(false);
    }
}
