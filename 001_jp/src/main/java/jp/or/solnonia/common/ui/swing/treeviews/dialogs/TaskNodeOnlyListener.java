/*
 * Enables the undone-task filter only while task-nodes-only is checked. Unchecking disables the
 * filter but keeps its checked state, which execute still passes to the searcher.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TaskNodeOnlyListener implements ChangeListener {
	private SearchDialog dialog;
	TaskNodeOnlyListener(SearchDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public final void stateChanged(ChangeEvent e) {
		// タスクノードのみ有効時、オプションのタスクフラグも有効にする。
		dialog.undoneTaskBox.setEnabled(dialog.taskNodeOnlyBox.isSelected());
	}
}
