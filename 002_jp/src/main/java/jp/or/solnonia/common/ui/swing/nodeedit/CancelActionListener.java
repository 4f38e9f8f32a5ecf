/*
 * Hides the task edit dialog when its Cancel button is pressed. The widgets and the stored
 * TaskInfo are left as they are, so nothing is saved.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelActionListener implements ActionListener {
	private TaskEditDialog dialog;
	
	CancelActionListener(final TaskEditDialog owner) {
		this.dialog = owner;
	}// end of CancelActionListener(final TaskEditDialog owner)
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		dialog.dialog.setVisible(false);
	}
}
