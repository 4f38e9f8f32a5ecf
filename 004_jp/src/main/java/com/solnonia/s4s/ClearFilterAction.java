/*
 * Clears the search result of the active frame's tree view when the action fires; nothing happens
 * while no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 *	フィルタークリアサービス
 */
final class ClearFilterAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * フィルタークリア処理をサービスを構築します。
   * @param target ターゲット
   */
  ClearFilterAction(S4SApp target) {
  	app = target;
  }
  
  /* フィルタークリア処理を実行します。 */
  @Override
	public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      final TWMTreeViewComponent treeView = app.activeFrame.getTreeView();
      
      // Passing null to searchFor is how the current result is reset.
      treeView.searchFor(null); // 検索結果をクリア
    }
  }
}
