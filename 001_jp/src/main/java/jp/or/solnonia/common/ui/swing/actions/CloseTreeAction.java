/*
 * Closes the tree view's internal frame; EditActions binds it to Escape while the tree view or any
 * descendant has focus.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseTreeAction extends AbstractAction {

	private EditActions owner;

	CloseTreeAction(EditActions owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.treeView.closeInternalFrame();
	}
}
