package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TreeViewFrame;

/**
 *	フレームクリアサービス
 */
final class ClearFrameAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * フレームのクリアを実行するサービスを構築します。
   * @param target ターゲット
   */
  ClearFrameAction(S4SApp target) {
  	app = target;
  }
  
  /* フレームのクリアを実行します。 */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The cast fixes which accept overload receives the null frame.
    app.accept((TreeViewFrame) null);
  }
}
