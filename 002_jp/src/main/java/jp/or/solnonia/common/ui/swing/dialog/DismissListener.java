/*
 * Hides the owning dialog when No is pressed; unlike the Ok listener, it stores nothing to the
 * bound preference.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * No ボタン押下時の動作。
 */
final class DismissListener implements ActionListener {
	private InfoDialog owner;
	DismissListener(InfoDialog dialog) {
		owner = dialog;
	}
	@Override
	public final void actionPerformed(ActionEvent evt) {
		// dismiss
		owner.setVisible(false);
	}
}
