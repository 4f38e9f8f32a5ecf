/*
 * Asks the application to create a new map frame on every action event, with no check for an
 * active frame.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *	新規マップフレーム作成サービス
 */
final class NewMapFrameAction implements ActionListener {
	/** アプリケーション */
  private S4SApp app;
  
  NewMapFrameAction(S4SApp owner) {
  	app = owner;
  }
  
  /* 新規マップフレームを作成します。 */
  @Override
  public void actionPerformed(ActionEvent evt) {
    app.newMapFrame();
  }
}
