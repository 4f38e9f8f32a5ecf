/*
 * Opens the active frame's search dialog with an empty query and the tree view's history nodes; it
 * does nothing while no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 *	履歴表示サービス
 */
final class HistoryListener implements ActionListener {
	/** アプリケーション */
  private S4SApp app;
  
  /**
   * 履歴表示を実行するサービスを構築します。
   * @param target ターゲット
   */
  HistoryListener(S4SApp target) {
  	app = target;
  }
  
  /* 履歴表示を実行します。 */
  @Override
	public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      // フィルターダイアログを表示する
      final TWMTreeViewComponent treeView = app.activeFrame.getTreeView();
      treeView.showSearchDialog("", treeView.getHistoryNodes());
    }
  }
}
