/*
 * Opens the node-properties view for the selected element. EditMenu labels this action as the
 * file/URL link editor and binds it to menu shortcut + E.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditExtLinkAction extends AbstractAction {
	private static final long serialVersionUID = 2314444072441861442L;
	private EditMenu owner;

	EditExtLinkAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.component.showNodeProperties(this.owner.component.getSelectedElement());
	}

}
