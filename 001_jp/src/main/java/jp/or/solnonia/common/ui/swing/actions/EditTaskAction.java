/*
 * Opens the tree view's node detail dialog for its last focused node; whether the action can run
 * is left to the enabled state set by EditNodeMenu.refresh.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditTaskAction extends AbstractAction {

	private static final long serialVersionUID = -269128933226723445L;
	private EditNodeMenu owner;
	EditTaskAction(EditNodeMenu owner,String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		owner.treeView.showNodeDetailDialog(
				owner.treeView.getLastFocusedNode());
	}
}
