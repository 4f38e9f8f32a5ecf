/*
 * Opens the node style dialog of the owning menu's tree view for that view's last focused node,
 * with no focus or enablement check of its own.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditNodeStyleAction extends AbstractAction {

	private static final long serialVersionUID = 5314444072441921442L;
	private EditNodeMenu owner;

	EditNodeStyleAction(EditNodeMenu owner,String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		owner.treeView.showNodeStyleDialog(owner.treeView
				.getLastFocusedNode());
	}
}
