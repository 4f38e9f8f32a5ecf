/*
 * Toggles the node's "Attention" attribute and passes the resulting state to
 * ActionMenu.setSelectedForOwners, so the marker checkbox stays in step.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AttentionAction extends AbstractAction {
	private EditMenu owner;

	AttentionAction(EditMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		boolean selected = this.owner.component.toggleNodeAttribute("Attention");
		ActionMenu.setSelectedForOwners(this,selected);
	}

}
