/*
 * Opens the component's node-style dialog for the selected element. EditMenu binds it to menu
 * shortcut + G, and refresh enables it only for accessible, non-virtual nodes.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditNodeStyleAction extends AbstractAction {
	private static final long serialVersionUID = 5314444072441921442L;
	private EditMenu owner;

	EditNodeStyleAction(EditMenu owner, String text) {
		super(text);
		this.owner=owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		this.owner.component.showNodeStyleDialog(this.owner.component.getSelectedElement());
	}
}
