/*
 * Begins an inner link by storing the tree view's last focused node as the start node of its
 * ArrowLinkCreator; InnerLinkEndAction later reads it from the same creator to build the link.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.ArrowLinkCreator;

final class InnerLinkStartAction extends AbstractAction {

	private static final long serialVersionUID = 5314444072441929442L;
	private EditNodeMenu owner;
	InnerLinkStartAction(EditNodeMenu owner,String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		ArrowLinkCreator creator =
			owner.treeView.getNodeViewer().getArrowLinkCreator();

		creator.setStartNode(owner.treeView.getLastFocusedNode());
	}
}
