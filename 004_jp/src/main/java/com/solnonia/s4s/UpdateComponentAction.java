/*
 * Clears the undo history of the active frame's tree view, so edits made before the action can no
 * longer be undone; it does nothing while no frame is active.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 *	ツリーコンポーネントの更新サービス
 */
final class UpdateComponentAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * ツリーコンポーネントの更新を実行するサービスを構築します。
   * @param target ターゲット
   */
  UpdateComponentAction(S4SApp target) {
    app = target;
  }
  
  /* ツリーコンポーネントの更新を実行します。 */
  @Override
  public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      final TWMTreeViewComponent treeView = app.activeFrame.getTreeView();
      treeView.getUndoManager().clearHistory(); // UNDO履歴をクリア
    }   
  }
}
