/*
 * Hides the owning dialog when Cancel is pressed and writes nothing to the checkbox state or any
 * bound preference.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel ボタン押下時の動作。
 */
final class CancelListener implements ActionListener {
	private InfoDialog owner;
	CancelListener(InfoDialog dialog) {
		owner = dialog;
	}
	@Override
	public final void actionPerformed(ActionEvent evt) {
		// nothing to do
		owner.setVisible(false);
	}
}
