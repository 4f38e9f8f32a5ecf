/*
 * Opens the tree view's node style editor for the selected node. EditMenu enables it per node by
 * NodeInsertion.canInsert and by the node being real.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class NodeStyleEditAction extends AbstractAction {

	private static final long serialVersionUID = 5314444072441921442L;

	NodeStyleEditAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.treeView.editNodeStyle(owner.treeView.getSelectedNode());
	}

	private EditMenu owner = null;

}
