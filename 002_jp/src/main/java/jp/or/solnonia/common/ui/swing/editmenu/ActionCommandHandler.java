/*
 * Routes tree-view keyboard commands by their action command string: it reads the view's checked
 * state for that command, then pushes it onto the matching marker action registered in the owning
 * EditMenu.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.AppEnvironment;

final class ActionCommandHandler extends AbstractAction {

	private static final long serialVersionUID = -3498176331302539123L;

	ActionCommandHandler(EditMenu parent) {
		super();
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		
		AppEnvironment.logDebug(e.getActionCommand());
		
		// The state is read before the switch, so every command gets queried, but only Checked and
		// Attention change anything.
		boolean isChecked = owner.treeView.isActionChecked(e.getActionCommand());
		switch (e.getActionCommand()) {
		// マーカ関連
		case "Checked":
			BaseMenu.setOwnerSelected((AbstractAction) owner.getAction2("checkedAction"), isChecked);
			break;
		case "Attention":
			BaseMenu.setOwnerSelected((AbstractAction) owner.getAction2("attentionAction"), isChecked);
			break;
		}
	}

	private EditMenu owner = null;

}
