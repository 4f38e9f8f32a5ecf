/*
 * Handles the schedule-tasks command from the selected tree node. It runs a filtered, title-only
 * search with empty criteria starting at that node. If the search finds anything, it turns on the
 * tree view's overview; otherwise it shows a no-tasks message. It does nothing when no tree is
 * hosted or no node is selected.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.i18n.MessageBundle;
import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;
import jp.or.solnonia.common.util.search.SearchMode;
import jp.or.solnonia.common.util.search.Searcher;
import jp.or.solnonia.common.util.search.node.MapNode;

final class ShowScheduleTasksListener implements ActionListener {
	private S4SApp e;
	ShowScheduleTasksListener(S4SApp value){
		e = value;
	}
	public final void actionPerformed(ActionEvent e2) {
		// ツリー表示中でなければ処理しない
		if (e.treeHost != null) {
			TreeViewPanel vp = e.treeHost.getTreeViewPanel();
			GraphNode node = vp.getSelectedNode();
			if (node == null) {
				return;
			}
			// The node's user object must be a MapNode; otherwise the cast throws
			// ClassCastException.
			MapNode mapNode = (MapNode) node.getUserObject();
			Searcher searcher = new Searcher();
			searcher.setStartNode(mapNode);
			searcher.setFilterEnabled(true);
			  searcher.setSearchCriteria("", SearchMode.TitleOnly);
			  searcher.execute();
				
				boolean isHitsEmpty = false;
				Set hits = searcher.getHits();
				// A null hit set and an empty one are handled the same way.
				if(hits == null || hits.size() == 0) {
					isHitsEmpty = true;
				} else {
					isHitsEmpty = false;
				}
				

			if(isHitsEmpty) {
				MessageBundle rb = Logger.getResourceManager().getMessages().getBundle("/Main/Desktop/MenuBar/Window/SchedulesView");
				Logger.showMessage(rb.getText("sch", "Warnings/NoTasksFound/Message"), rb.getText("Info", "Warnings/NoTasksFound/Title"));
				return;
			}
			
			// This line is reached only when at least one hit exists.
			vp.toggleOverview(true);
		}

	}
}
