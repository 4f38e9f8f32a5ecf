/*
 * Runs the view's editNode command on the selected node with the last flag true. EditMenu binds it
 * to Enter both as accelerator and as a focused-tree key.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditNodeAction extends AbstractAction {

	private static final long serialVersionUID = 5506689844518766479L;

	EditNodeAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.treeView.getCommandHandler().executeCommand(
			"editNode", owner.treeView.getSelectedNode(), null, true);
	}

	private EditMenu owner = null;

}
