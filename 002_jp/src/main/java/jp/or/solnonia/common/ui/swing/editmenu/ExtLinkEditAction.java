/*
 * Opens the tree view's file or URL link editor for the selected node; EditMenu binds it to the E
 * key with the screen mask modifier.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExtLinkEditAction extends AbstractAction {

	private static final long serialVersionUID = 2314444072441861442L;

	ExtLinkEditAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.treeView.editExtLink(owner.treeView.getSelectedNode());
	}

	private EditMenu owner = null;

}
