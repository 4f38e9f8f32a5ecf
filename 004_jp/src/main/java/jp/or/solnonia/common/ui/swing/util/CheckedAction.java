/*
 * Menu action that flips the "Checked" attribute through the edit menu's tree view with
 * toggleNodeAttribute. It then passes the returned flag, together with this action, to
 * ActionMenu.setSelectedForOwners.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

/**
 * CheckedAction.
 * <br /><br />
 *
 */
final class CheckedAction extends AbstractAction {

	private EditMenu owner;

	/**
	 * Constructor.
	 * <br /><br />
	 *
	 */
	CheckedAction(EditMenu owner) {
		super();
		this.owner = owner;
	}


	/**
	 * @{inherit}
	 *
	 * @param e ActionEvent
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {

		AppEnvironment.logDebug("************fired!", 1);

		boolean checked = owner.component.toggleNodeAttribute("Checked");
		ActionMenu.setSelectedForOwners(this, checked);
	}

}
