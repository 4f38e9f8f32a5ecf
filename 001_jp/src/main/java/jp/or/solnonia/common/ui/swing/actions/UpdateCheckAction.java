/*
 * Opens the tree view's file link dialog for its popupNode rather than its last focused node;
 * EditNodeMenu.refresh decides when the action is enabled.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpdateCheckAction extends AbstractAction {

	private static final long serialVersionUID = -260189633226723445L;
	private EditNodeMenu owner;
	UpdateCheckAction(EditNodeMenu owner,String name) {
		super(name);
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent e) {
		owner.treeView.showFileLinkDialog(owner.treeView.popupNode);
	}
}
