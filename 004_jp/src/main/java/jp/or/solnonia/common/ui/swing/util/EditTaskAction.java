/*
 * Opens the component's node edit dialog for the selected element. EditMenu binds it to menu
 * shortcut + T, and refresh enables it only for a licensed, single, non-virtual selection.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EditTaskAction extends AbstractAction {
	private static final long serialVersionUID = -269128933226723445L;

	private EditMenu owner;

	EditTaskAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.component.showNodeEditDialog(this.owner.component.getSelectedElement());
	}
}
