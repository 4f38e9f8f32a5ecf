/*
 * Completes an arrow link between two tree elements. It records the selected element as the end
 * node on the resolver obtained from the import handler, where StartInnerLinkAction stored the
 * start node earlier.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.ArrowLinkHelper;

final class EndInnerLinkAction extends AbstractAction {
	private static final long serialVersionUID = 5314424072441929442L;
	private EditMenu owner;
	
	EndInnerLinkAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		ArrowLinkHelper arrowLink = this.owner.component.getImportHandler().getResolver();
		
		arrowLink.setEndNode(this.owner.component.getSelectedElement());
	
		// The arrow is drawn only once the resolver reports that it is ready; otherwise only the
		// end node is recorded.
		if (arrowLink.isReady()) {
			ArrowLinkHelper.createArrowLink(this.owner.component, arrowLink.getStartNode(),arrowLink.getEndNode());
		}
	}
}
