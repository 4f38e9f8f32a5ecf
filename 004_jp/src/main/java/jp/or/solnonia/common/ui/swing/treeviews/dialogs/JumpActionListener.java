/*
 * Jump button handler of TWMSelectNodeByIdDialog: asks the dialog's tree view to focus the node
 * whose Id is typed in the text field, and shows a localized error naming that Id when
 * focusNodeById returns false.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.AppEnvironment;

final class JumpActionListener implements ActionListener {
    private TWMSelectNodeByIdDialog dialog;
    JumpActionListener(TWMSelectNodeByIdDialog dialog) {

    this.dialog=dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
	boolean exists = false;
	// With no tree view set, the press does nothing and shows no error; the dialog stays open in
	// every case.
	if(dialog.treeView!=null) {
	    exists = dialog.treeView.focusNodeById(dialog.textField.getText());
	    if(!exists ) {
		AppEnvironment.showError(TWMSelectNodeByIdDialog.messageShell.localize("No node found has specified Id", "Dialogs/ErrorDialog/Message") + "\n"
					 + "Id: " + dialog.textField.getText(),TWMSelectNodeByIdDialog.messageShell.localize("Node not found", "Dialogs/ErrorDialog/Title"));
	    }
	    
	}
    }
}
