/*
 * Keeps the dependent controls in step with the update-check box. The manual-sync box always
 * follows it, and the folder box follows it only when loadNode found the link target.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 更新チェックのチェックボックスのリスナ.
 */
final class SyncCheckListener implements ActionListener {

  private UpdateCheckPropertyDialog dialog = null;

  SyncCheckListener(UpdateCheckPropertyDialog d) {
    this.dialog = d;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    if (this.dialog.linkFileExists) {
      this.dialog.searchFolderBox.setEnabled(this.dialog.checkUpdate.isSelected());
    }
    this.dialog.syncManuallyBox.setEnabled(this.dialog.checkUpdate.isSelected());
  }
}
