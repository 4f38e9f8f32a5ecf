/*
 * Handles the Ok button, which reads Close in close-only mode. When preferences and a path were
 * given through initPreferences, it restores the tree's saved directory and stores the checkbox
 * state if enabled. It then writes Yes as the choice for two-choice modes or removes the choice in
 * close-only mode, and saves. The dialog is hidden in every case.
 */
package jp.or.solnonia.common.ui.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.exception.ConfigException;
import jp.or.solnonia.common.system.AppEnvironment;

final class OkListener implements ActionListener {
  private InfoDialog dialog;

  OkListener(InfoDialog infoDialog) {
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

        // Both two-choice modes record Yes here; with no default branch, any other mode removes
        // the stored choice.
        switch (dialog.dialog.mode) {
        case CloseOnlyMode:
          choice = null;
          break;
        case YesNoCancelMode:  // fall-through
        case OkCancelMode:
          choice = "Yes";
          break;
        }

        if (choice != null) {
          dialog.preferences.setEntry(dialog.prefPath, "choice", choice);
        } else {
          // Clears an answer left from an earlier two-choice run of the same dialog path.
          dialog.preferences.findNode(dialog.prefPath).removeAttribute(null, "choice");
        }
        dialog.preferences.save(true);

        dialog.preferences.setModified(true);

        AppEnvironment.logDebug("OK: saved path=" + dialog.preferences.getCwdPath(), 1);
        AppEnvironment.logDebug(dialog.preferences.getNodeListing(dialog.prefPath), 1);
      }
    }

    // Hidden even without preferences, so the modal setVisible(true) call returns.
    dialog.setVisible(false);
  }
}
