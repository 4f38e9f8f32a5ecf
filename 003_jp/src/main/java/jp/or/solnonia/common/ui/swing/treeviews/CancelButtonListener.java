/*
 * Hides the preview dialog and flushes both of its cached images when Cancel is pressed, so the
 * next showing renders afresh.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelButtonListener implements ActionListener{

	private PreviewDialog owner = null;

	CancelButtonListener(PreviewDialog dialog){
		owner = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e){
		owner.dialog.setVisible(false);
		owner.dialog.clearImages();
	}

}
