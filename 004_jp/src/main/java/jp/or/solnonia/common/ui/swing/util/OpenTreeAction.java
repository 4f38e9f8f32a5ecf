/*
 * Menu action built in populate with a localized label; when fired it returns early while the
 * component's inline edit field is visible.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class OpenTreeAction extends AbstractAction {
	private static final long serialVersionUID = 4625340569617964071L;
	private TreeViewEditActions owner = null;
	
	OpenTreeAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {

		if (owner.component.editField.isVisible()) {
			return;
		}
	}
}
