/*
 * When the tree view has active focus, opens the node information dialog for the node behind the
 * hovered element, with the tree view passed as the dialog's component. TreeViewMenuBar binds it
 * to Alt+D.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.swing.nodeeditui.TWMNodeDetailView;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * ShowNodeInfoAction.
 * <br /><br />
 *
 */
final class ShowNodeInfoAction extends AbstractAction {

	private static final long serialVersionUID = 6608109700443082558L;

	private TreeViewMenuBar owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	ShowNodeInfoAction(TreeViewMenuBar owner, String name) {
		super(name);
		this.owner = owner;
	}


	/**
	 * @{inherit}
	 *
	 * @param e ActionEvent
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		if (!owner.component.isActiveFocus()) {
			return;
		}

		// The node comes from hoveredElement rather than the selection, and its user object is
		// cast to TWMNode.
		TWMNode node = (TWMNode) owner.component.hoveredElement.getUserObject();
		TWMNodeDetailView.showNodeInformationDialog(node, owner.component);
	}

}
