/*
 * Shows an ExportTypeDialog owned by S4SApp.instance, but only while a frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *	ダイアログオープンサービス
 */
final class OpenDialogAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * ダイアログオープンを実行するサービスを構築します。
   * @param target ターゲット
   */
  OpenDialogAction(S4SApp target) {
  	app = target;
  }
  
  /* ダイアログオープンを実行します。 */
  @Override
	public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      final ExportTypeDialog dlg = new ExportTypeDialog(S4SApp.instance);
      
      dlg.setAlwaysOnTop(true);
      // Modality is set before setVisible, so the setVisible call blocks until the dialog is
      // closed.
      dlg.setModal(true);
      dlg.setVisible(true);
    }
  }
}
