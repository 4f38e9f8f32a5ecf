/*
 * Closes an inner link at the selected node through the view's shared link manager, then links the
 * manager's source and target nodes when a link is pending.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.InnerLinkManager;

final class EndInnerLinkAction extends AbstractAction {

	private static final long serialVersionUID = 5314424072441929442L;

	EndInnerLinkAction(EditMenu parent, String name) {
		super(name);
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		InnerLinkManager manager = owner.treeView.getLinkContext().getInnerLinkManager();
		manager.endLink(owner.treeView.getSelectedNode());
		
		// endLink runs first so that the pending check sees the newly chosen end.
		if (manager.isLinkPending()) {
			InnerLinkManager.linkNodes(
					owner.treeView, manager.getLinkSource(), manager.getLinkTarget());		
		}
	}

	private EditMenu owner = null;

}
