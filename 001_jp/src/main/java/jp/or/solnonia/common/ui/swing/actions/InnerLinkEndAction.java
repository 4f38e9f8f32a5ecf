/*
 * Completes an inner link: it records the last focused node as the end node of the tree view's
 * ArrowLinkCreator, then builds the arrow link from the start and end nodes stored in the creator.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.ArrowLinkCreator;

final class InnerLinkEndAction extends AbstractAction {

	private static final long serialVersionUID = 5314424072441929442L;
	private EditNodeMenu owner;
	InnerLinkEndAction(EditNodeMenu owner,String name) {
		super(name);
		this.owner = owner;

	}

	public final void actionPerformed(ActionEvent e) {

		ArrowLinkCreator creator =
			owner.treeView.getNodeViewer().getArrowLinkCreator();

		creator.setEndNode(owner.treeView.getLastFocusedNode());

		// Link確定
		if (creator.isValidLink()){
			ArrowLinkCreator.createArrowLink(owner.treeView,  
					creator.getStartNode(),
					creator.getEndNode());
		}
	}
}
