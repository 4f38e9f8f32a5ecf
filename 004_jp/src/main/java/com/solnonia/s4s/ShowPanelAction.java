/*
 * Points the properties dialog at the active frame and shows it; it does nothing when the
 * application has no properties dialog.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *	パネル表示サービス
 */
final class ShowPanelAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * パネル表示を実行するサービスを構築します。
   * @param target ターゲット
   */
  ShowPanelAction(S4SApp target) {
  	app = target;
  }
  
  /* パネル表示を実行します。 */
  @Override
  public final void actionPerformed(ActionEvent evt) {
    if (app.propertiesDialog != null) {
      // The active frame is passed as it is, so it may be null.
      app.propertiesDialog.setContext(app.activeFrame);
      app.propertiesDialog.setVisible(true);
    }
  }
}
