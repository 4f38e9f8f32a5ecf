/*
 * First step of drawing an arrow link: it stores the selected element as the start node on the
 * import handler's resolver, where EndInnerLinkAction later reads it.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.ArrowLinkHelper;

final class StartInnerLinkAction extends AbstractAction {
	private static final long serialVersionUID = 5314444072441929442L;
	private EditMenu owner;
	
	StartInnerLinkAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		ArrowLinkHelper arrowLink = this.owner.component.getImportHandler().getResolver();
		
		arrowLink.setStartNode(this.owner.component.getSelectedElement());
	}
}
