/*
 * Action listener that hides the parent language dialog through its self field; setVisible(false)
 * only hides it, so the dialog is not disposed.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LangCancelListener implements ActionListener {
	
	// 親Dialog
	private TWMLangSelectorDialog dialog = null;
	
	LangCancelListener(TWMLangSelectorDialog dlg){
		this.dialog = dlg;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		dialog.self.setVisible(false);
	}	
}
