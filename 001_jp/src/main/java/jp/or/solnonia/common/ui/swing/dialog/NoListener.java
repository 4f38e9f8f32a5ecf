/*
 * Handles the No button. When preferences and a path were given through initPreferences, it first
 * returns the tree to its saved directory and stores the checkbox state if enabled. It then
 * records the choice No for two-choice modes or removes any stored choice in close-only mode, and
 * saves. The dialog is hidden in every case.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;

final class NoListener implements ActionListener {
  private InfoDialog dialog;

  NoListener(InfoDialog infoDialog) {
    dialog = infoDialog;
  }

  @Override
  public final void actionPerformed(ActionEvent evt) {
    if (dialog.prefPath != null) {
      if (dialog.preferences != null) {
        try {
          // A failed directory change is only printed, and the writes below still run against the
          // tree's current position.
          dialog.preferences.changeDirectory(dialog.prefDir);
          AppEnvironment.logDebug("Succeeded change directory to the preference." + dialog.prefDir, 1);
        } catch (ConfigException eIo) {
          eIo.printStackTrace();
        }
        dialog.preferences.findDirectory(dialog.prefPath);
        if (dialog.dialog.dontShowAgainEnabled) {
          dialog.preferences.setBoolean(dialog.prefPath, "dontShowAgain", dialog.dontShowAgainBox.isSelected());
        }

        String choice = null;

        // The switch has no default, so any unlisted mode leaves choice null and clears the stored
        // answer.
        switch (dialog.dialog.mode) {
        case CloseOnlyMode:
          choice = null;
          break;
        case OkCancelMode:  // fall-through
        case YesNoCancelMode:
          choice = "No";
          break;
        }

        if (choice != null) {
          dialog.preferences.setEntry(dialog.prefPath, "choice", choice);
        } else {
          // Close-only mode keeps no answer, so a previously stored choice is deleted from the
          // node.
          dialog.preferences.findNode(dialog.prefPath).removeAttribute(null, "choice");
        }
        dialog.preferences.save(true);

        dialog.preferences.setModified(true);

        AppEnvironment.logDebug("NO: saved path=" + dialog.preferences.getCwdPath(), 1);
        AppEnvironment.logDebug(dialog.preferences.getNodeListing(dialog.prefPath), 1);
      }
    }

    // Hiding a modal dialog returns control to the code that called setVisible(true).
    dialog.setVisible(false);
  }
}
