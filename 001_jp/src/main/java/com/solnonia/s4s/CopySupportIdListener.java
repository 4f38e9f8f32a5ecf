/*
 * Copies the support ID field's text to the system clipboard on click. The text is read at click
 * time, so it reflects the last refresh, which is an empty string after a failed verification.
 */
package com.solnonia.s4s;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopySupportIdListener implements ActionListener {
  private LicenseInfoDialog dialog;
  CopySupportIdListener(LicenseInfoDialog _dialog) {
    this.dialog = _dialog;
  }
  public final void actionPerformed(ActionEvent event) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = toolkit.getSystemClipboard();
    StringSelection selection =
      new StringSelection(this.dialog.supportIdField.getText());
    
    clipboard.setContents(selection, selection);
  }
}
