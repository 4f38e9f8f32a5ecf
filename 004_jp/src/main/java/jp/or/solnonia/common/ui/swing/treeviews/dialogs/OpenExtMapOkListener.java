package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenExtMapOkListener implements ActionListener {
    private OpenExtMapOptionDialog dialog;
    OpenExtMapOkListener(OpenExtMapOptionDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	// The selected radio decides the result; with neither standard nor virtual merge selected,
	// the import radio is the one left.
	if (dialog.standardLinkButton.isSelected()) {
	    dialog.result = OpenExtMapOptionResult.OpenWithAnotherWindow;
	} else if (dialog.virtualMergeButton.isSelected()) {
	    dialog.result = OpenExtMapOptionResult.ImportTemporarily;
	} else {
	    dialog.result = OpenExtMapOptionResult.Import;
	}
	dialog.setVisible(false);
    }
}
