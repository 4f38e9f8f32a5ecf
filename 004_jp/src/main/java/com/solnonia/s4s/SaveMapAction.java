/*
 * Starts saving the map by calling the application's accept with a null frame.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 *	マップ保存サービス
 */
final class SaveMapAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * マップの保存を実行するサービスを構築します。
   * @param target ターゲット
   */
  SaveMapAction(S4SApp target) {
  	app = target;
  }
  
  /* マップの保存を実行します。 */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The cast fixes the static type of the null argument, so the accept overload that takes a
    // TreeViewFrame is chosen.
    app.accept((TreeViewFrame) null);
  }
}
