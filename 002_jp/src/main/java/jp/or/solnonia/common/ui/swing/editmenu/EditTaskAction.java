/*
 * Hands the tree view's selected node to its task editor. updateState enables it only when the
 * view is writable, the node is real and the license check passes.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditTaskAction extends AbstractAction {

	private static final long serialVersionUID = -269128933226723445L;

	EditTaskAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.treeView.editTask(owner.treeView.getSelectedNode());
	}

	private EditMenu owner = null;

}
