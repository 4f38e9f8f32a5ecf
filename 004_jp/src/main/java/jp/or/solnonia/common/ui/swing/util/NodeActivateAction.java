/*
 * Edit-menu action that passes the node behind the tree view's hoveredElement to promptOpenMode.
 * It uses the hovered element, not the selected one.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.util.treemodel.interfaces.TWMNode;

/**
 * NodeActivateAction.
 * <br /><br />
 *
 */
final class NodeActivateAction extends AbstractAction {

	private static final long serialVersionUID = 531445072441921442L;

	private EditMenu owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	NodeActivateAction(EditMenu owner, String name) {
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
		TWMTreeViewComponent uiComp = owner.component;
		TWMUIViewTreeElemIntf elem;

		elem = uiComp.hoveredElement;
		// With no hovered element there is no node to pass, so nothing happens. Unlike the
		// TreeViewMenuBar actions, this one does not check the tree view's focus first.
		if (elem == null) {
			return;
		}

		owner.component.promptOpenMode((TWMNode) elem.getUserObject());
	}
}
