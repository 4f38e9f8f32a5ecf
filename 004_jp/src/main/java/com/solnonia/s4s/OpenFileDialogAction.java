/*
 * Forwards every action event to the application's openFileDialog, which does the file selection
 * work.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *	ファイル選択サービス
 */
final class OpenFileDialogAction implements ActionListener {
	/** アプリケーション */
  private S4SApp app;
  
  OpenFileDialogAction(S4SApp owner) {
  	app = owner;
  }
  
  /* ファイル選択を実行します。 */
  @Override
  public void actionPerformed(ActionEvent evt) {
		app.openFileDialog();
	}
}
