/*
 * Handles the Ok button in the same order as NoListener: switch the node to the dialog's start
 * directory, prepare the id, record the dontShowAgain box when enabled, store or remove the
 * choice, flush and mark updated, then hide. The one difference is the stored choice, "Yes"
 * instead of "No". Without a preference id or node it only hides the dialog.
 */
package jp.or.solnonia.common.ui.swing.prefdialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.exception.ConfigException;

final class OkListener implements ActionListener {
	private PrefDialog dialog;

	OkListener(final PrefDialog ownerDialog) {
		dialog = ownerDialog;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		if (dialog.prefId != null) {
		    if (dialog.prefNode != null) {
				try {
					// A failed switch is printed, and nothing is saved.
					dialog.prefNode.changeDirectory(dialog.prefDir);
					AppEnv.logAtLevel("Succeeded change directory to the preference." + dialog.prefDir, 1);
				} catch (final ConfigException me) {
				    me.printStackTrace();
				    dialog.setVisible (false);
				    return;
				}

			    dialog.prefNode.prepareNode(dialog.prefId);
                if (dialog.self.dontShowAgainEnabled) {
                    dialog.prefNode.putBoolean(dialog.prefId, "dontShowAgain", dialog.self.dontShowAgainBox.isSelected());
                }
                
				String choice = null;
				// Both YesNoCancelMode and OkCancelMode store "Yes"; CloseOnlyMode stores nothing
				// and removes any earlier choice.
				switch (dialog.self.mode) {
				case YesNoCancelMode:
					choice = "Yes";
					break;
				case OkCancelMode:
					choice = "Yes";
					break;
				case CloseOnlyMode:
					choice = null;
					break;
				}
				if (choice != null) {
				    dialog.prefNode.putString(dialog.prefId, "choice", choice);					
				} else {
					dialog.prefNode.removeKey(dialog.prefId, "choice");
				}

				dialog.prefNode.getNode(dialog.prefId).flush();
				dialog.prefNode.setUpdated(true);
				AppEnv.logAtLevel("OK: saved path=" + dialog.prefNode.getFilePath(),
						1);
                AppEnv.logAtLevel(dialog.prefNode.toDebugString(dialog.prefId), 1);
			}
		}

		// Hiding ends the modal wait in whoever called setVisible(true).
		dialog.setVisible (false);		
	}
}
