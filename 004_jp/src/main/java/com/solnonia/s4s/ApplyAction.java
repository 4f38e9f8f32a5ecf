package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 *	適用サービス
 */
final class ApplyAction implements ActionListener {
	/** アプリケーション */
  private S4SApp app;
  
  /**
   * 適用を実行するサービスを構築します。
   * @param target ターゲット
   */
  ApplyAction(S4SApp target) {
  	app = target;
  }
  
  /* 適用を実行します。 */
  @Override
	public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      // フィルターダイアログを表示する
      final TWMTreeViewComponent treeView = app.activeFrame.getTreeView();
      // The dialog opens with empty search text and the tree view's history nodes. Nothing happens
      // without an active frame.
      treeView.showSearchDialog("", treeView.getHistoryNodes());
    }
  }
}
