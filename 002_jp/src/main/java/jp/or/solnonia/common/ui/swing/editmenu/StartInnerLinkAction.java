/*
 * Marks the selected node as the start of an inner link in the view's shared link manager. The end
 * action later reads the same manager to complete the pair.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.InnerLinkManager;

final class StartInnerLinkAction extends AbstractAction {

	private static final long serialVersionUID = 5314444072441929442L;

	StartInnerLinkAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		InnerLinkManager manager = owner.treeView.getLinkContext().getInnerLinkManager();
		manager.startLink(owner.treeView.getSelectedNode());
	}

	private EditMenu owner = null;

}
