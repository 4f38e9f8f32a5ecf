/*
 * Copies the support mail field's current text to the system clipboard on click. The same
 * StringSelection is passed as both contents and owner, so the listener keeps no state beyond its
 * dialog reference.
 */
package com.solnonia.s4s;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CopyMailAddressListener implements ActionListener {
  private LicenseInfoDialog dialog;
  CopyMailAddressListener(LicenseInfoDialog _dialog) {
    this.dialog = _dialog;
  }
  public final void actionPerformed(ActionEvent event) {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Clipboard clipboard = toolkit.getSystemClipboard();
    StringSelection selection =
      new StringSelection(this.dialog.supportMailField.getText());
    
    clipboard.setContents(selection, selection);
  }

}
