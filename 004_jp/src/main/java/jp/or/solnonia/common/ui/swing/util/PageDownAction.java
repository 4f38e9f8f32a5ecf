/*
 * Bound to Page Down while the tree component itself has focus, and zooms the view out through
 * zoomOut.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PageDownAction extends AbstractAction {
	private static final long	serialVersionUID	= -3053331473113285701L;
	private TreeViewEditActions owner = null;

	PageDownAction(final TreeViewEditActions owner) {
		super();
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		owner.component.zoomOut();
	}
}
