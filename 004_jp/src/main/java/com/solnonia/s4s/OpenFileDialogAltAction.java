/*
 * Forwards every action event to the application's openFileDialog, making the same single call as
 * OpenFileDialogAction.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ファイル選択サービス
 */
final class OpenFileDialogAltAction implements ActionListener {
	/** アプリケーション */
  private S4SApp app;
  
  /**
   * ファイル選択サービスを構築します。
   * @param owner アプリケーション
   */
  OpenFileDialogAltAction(S4SApp owner) {
  	app = owner;
  }
  
  /* ファイル選択を実行します。 */
  @Override
  public void actionPerformed(ActionEvent evt) {
    app.openFileDialog();
  }
}
