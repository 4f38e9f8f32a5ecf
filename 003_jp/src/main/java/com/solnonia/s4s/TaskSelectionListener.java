/*
 * Shows the task list of the active frame's tree view. It first runs a unique, title-only selector
 * over the view's configuration; when that finds nothing, it shows a warning dialog built from the
 * schedules-view message bundle instead.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.messages.MessageBundle;
import jp.or.solnonia.common.ui.data.ConfigSource;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.util.node.NodeSelector;
import jp.or.solnonia.common.util.node.ReplaceScope;
import jp.or.solnonia.common.util.node.view.Labeled;

/**
 * Task一覧の表示用
 */
final class TaskSelectionListener implements ActionListener {
	private S4SApp app;

	TaskSelectionListener(S4SApp app) {
		this.app = app;
	}

	public final void actionPerformed(ActionEvent event) {
		if( this.app.activeFrame != null) {
			TreeViewComponent treeviewCompoent = this.app.activeFrame.getTreeView();
			ConfigSource viewSource = treeviewCompoent.getViewSource();
			// Without a view source there is no configuration to search, so nothing is shown.
			if(viewSource == null) {
				return;
			}
			Labeled srcConfig = (Labeled)viewSource.getConfig();
			//
			// Task一覧の取得
			//
			NodeSelector selector = new NodeSelector();
			// The root, uniqueness and query must all be set before execute, whose results
			// getResults then returns.
			selector.setRoot(srcConfig);
			selector.setUnique(true);
			selector.setQuery("",  ReplaceScope.TitleOnly);
			selector.execute();
			Set resultSet = selector.getResults();
			
			String message, msgTitle;
			// A null or empty result set both count as no tasks found.
			boolean nodeFound = ( resultSet != null && resultSet.size() != 0); 
			// 該当なし
			if(nodeFound == false) {
				MessageBundle msgTable = AppEnv.getUiResources().getMessages().getBundle("/Main/Desktop/MenuBar/Window/SchedulesView");
				message = msgTable.getText("sch", "Warnings/NoTasksFound/Message");
				msgTitle = msgTable.getText("Info", "Warnings/NoTasksFound/Title");
				AppEnv.showErrorDialog(message, msgTitle);
				return;
			}
			// 紐づいてるTask一覧
			treeviewCompoent.setTaskListVisible(true);
		}
	}
}
