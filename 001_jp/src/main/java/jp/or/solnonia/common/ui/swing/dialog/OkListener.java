package jp.or.solnonia.common.ui.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.exception.PreferenceException;

/**
 * Ok writes the checkbox state and choice "Yes" (none in CloseOnlyMode) only when both prefPath
 * and preferences are set. It always hides the dialog.
 */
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
          // If switching fails, the trace is printed and the writes go to whatever directory is
          // current.
          dialog.preferences.changeDir(dialog.prefDir);
          Logger.log("Succeeded change directory to the preference." + dialog.prefDir, 1);
        } catch (PreferenceException eIo) {
          eIo.printStackTrace();
        }
        dialog.preferences.createNode(dialog.prefPath);
        if (dialog.dialog.dontShowAgainEnabled) {
          dialog.preferences.putBoolean(dialog.prefPath, "dontShowAgain", dialog.dontShowAgainBox.isSelected());
        }

        String choice = null;

        // CloseOnlyMode removes any earlier choice, so a stale "Yes" or "No" is not read back.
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
          dialog.preferences.putString(dialog.prefPath, "choice", choice);
        } else {
          dialog.preferences.removeKey(dialog.prefPath, "choice");
        }
        // Flushed before marking modified, so the values are persisted for this path.
        dialog.preferences.getNode(dialog.prefPath).flush();

        dialog.preferences.setModified(true);

        Logger.log("OK: saved path=" + dialog.preferences.getPath(), 1);
        Logger.log(dialog.preferences.dump(dialog.prefPath), 1);
      }
    }

    dialog.setVisible(false);
  }
}
