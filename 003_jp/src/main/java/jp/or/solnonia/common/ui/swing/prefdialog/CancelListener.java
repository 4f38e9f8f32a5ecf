/*
 * Closes the owning dialog without touching its preference node, so Cancel leaves any stored
 * choice and dontShowAgain flag unchanged.
 */
package jp.or.solnonia.common.ui.swing.prefdialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
	private PrefDialog dialog;

	CancelListener(final PrefDialog dialog_) {
		dialog = dialog_;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		dialog.setVisible (false);
	}
}
