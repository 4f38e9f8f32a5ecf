/*
 * Bound to Page Up while the tree component itself has focus, and zooms the view in through
 * zoomIn.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PageUpAction extends AbstractAction {
	private static final long serialVersionUID = 1553920007136776348L;
	private TreeViewEditActions owner = null;

	PageUpAction(final TreeViewEditActions owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		owner.component.zoomIn();
	}
}
