/*
 * Menu action built in populate under a fixed Japanese label; when fired it returns early while
 * the component's inline edit field is visible.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseTreeAction extends AbstractAction {
	private static final long serialVersionUID = 4308943774112476497L;
	private TreeViewEditActions owner = null;
	
	CloseTreeAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {

		if (owner.component.editField.isVisible()) {
			return;
		}
	}
}
