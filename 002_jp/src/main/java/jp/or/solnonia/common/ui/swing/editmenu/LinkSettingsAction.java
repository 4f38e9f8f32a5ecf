/*
 * Opens link settings for the view's currentNode, passing its user object as a NodeLinkApi. Does
 * nothing when there is no current node.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.util.nodeapi.NodeLinkApi;

final class LinkSettingsAction extends AbstractAction {

	private static final long serialVersionUID = 531445072441921442L;

	LinkSettingsAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if (owner.treeView.currentNode == null) return;
		owner.treeView.openLinkSettings(
				(NodeLinkApi) owner.treeView.currentNode.getUserObject());
	}

	private EditMenu owner = null;

}
