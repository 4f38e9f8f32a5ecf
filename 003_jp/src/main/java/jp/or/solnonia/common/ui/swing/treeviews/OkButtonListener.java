/*
 * When OK is pressed, runs the dialog's onBeforeHide hook and then hides the dialog. Unlike
 * Cancel, it keeps the cached images.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkButtonListener implements ActionListener{

	private PreviewDialog owner = null;

	OkButtonListener(PreviewDialog dialog){
		owner = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e){
		owner.dialog.onBeforeHide();
		owner.dialog.setVisible(false);
	}

}
