/*
 * Runs the tree view's link update check on currentNode. updateState enables it only for a real
 * node with a FileLink, a writable view and a passing license check.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpdateCheckerAction extends AbstractAction {

	private static final long serialVersionUID = -260189633226723445L;

	UpdateCheckerAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.treeView.checkLinkUpdate(owner.treeView.currentNode);
	}

	private EditMenu owner = null;

}
