/*
 * Opens the component's file-link dialog for the hovered element. refresh enables it only for a
 * licensed, single, non-virtual node that has a file link.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class UpdateCheckAction extends AbstractAction {
	private static final long serialVersionUID = -260189633226723445L;

	private EditMenu owner;

	UpdateCheckAction(EditMenu owner, String text) {
		super(text);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		this.owner.component.showFileLinkDialog(this.owner.component.hoveredElement);
	}
}
