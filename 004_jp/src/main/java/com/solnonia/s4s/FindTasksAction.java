/*
 * Runs a title-only search with filtering enabled over the subtree under the focused tree element.
 * It then either shows the schedule view or shows a localized warning when there are no hits.
 * Nothing happens when no frame is active or no element has focus.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;
import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder;
import jp.or.solnonia.common.util.treemodel.TWMDataNodeFinder.FindType;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 *	タスク検索サービス
 */
final class FindTasksAction implements ActionListener {
  /** アプリケーション */
  private S4SApp app;
  
  /**
   * タスクを検索を実行するサービスを構築します。
   * @param target ターゲット
   */
  FindTasksAction(S4SApp target) {
  	app = target;
  }
  
  /* タスク検索を実行します。 */
  @Override
  public final void actionPerformed(ActionEvent e) {
    if (app.activeFrame != null) {
      final TWMTreeViewComponent treeView = app.activeFrame.getTreeView();
      final TWMUIViewTreeElemIntf element = treeView.getFocusedElement(); // フォーカスされたターゲット要素を取得
      
      if (element == null) {
        return;
      }
      
      final TWMNode root = (TWMNode)element.getUserObject();
      final TWMDataNodeFinder searcher = new TWMDataNodeFinder();
      
      searcher.setStartNode(root);
      searcher.setFilterEnabled(true);
      // The criteria string is empty, so which nodes count as hits is left to TWMDataNodeFinder
      // with its filter enabled.
      searcher.setSearchCriteria("", FindType.TitleOnly);
      searcher.search();
      
      final Set hitSet = searcher.getHits();
      boolean hasHit;
      
      // A null hit set counts the same as an empty one: both give false, while a set holding three
      // hits gives true.
      hasHit = hitSet != null ? hitSet.size() != 0: false;
      
      if (!hasHit) {
      	TWMUIMessageShell msgShell;
      	
      	// The warning's message and title are looked up through this shell, and the method returns
      	// without showing the schedule.
      	msgShell = AppEnvironment.getSettings().getAlphaStore().findShell("/Main/Desktop/MenuBar/Window/SchedulesView");
      	AppEnvironment.showError(msgShell.localize("sch", "Warnings/NoTasksFound/Message"),
      	                         msgShell.localize("Info", "Warnings/NoTasksFound/Title"));
      	return;
      }
      
      treeView.setScheduleVisible(true); // スケジュールを表示
    }
  }
}
