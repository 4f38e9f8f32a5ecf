/*
 * Change listener for the dialog's keep-visible checkbox. It copies the checkbox state into the
 * owner's keepVisible flag and switches the dialog's always-on-top mode to match.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jp.or.solnonia.common.core.AppEnv;

final
class KeepVisibleListener
		implements
		ChangeListener {

	KeepVisibleListener ( final NodeEditDialog owner) {
		this.owner = owner;
	}

	private NodeEditDialog owner;

	@Override
	public
	final void stateChanged (ChangeEvent event) {
		AppEnv.logAtLevel ("keepVisible state chenged.", 1);
		JCheckBox cb = (JCheckBox) event.getSource();
		// The flag is set in both branches, but always-on-top is only changed where the platform
		// reports support for it.
		if (cb.isSelected()) {
			owner.keepVisible = true;
			if (owner.self.isAlwaysOnTopSupported()) {
				owner.self.setAlwaysOnTop(true);
			}
			return;
		}
		owner.keepVisible = false;
		if (owner.self.isAlwaysOnTopSupported()) {
			owner.self.setAlwaysOnTop(false);
		}
	}
} // --- END ChangeListener
