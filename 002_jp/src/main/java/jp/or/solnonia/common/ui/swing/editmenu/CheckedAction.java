/*
 * Follows the same pattern as the attention marker: each firing logs a debug line, then copies the
 * view's Checked state onto this action's selected flag.
 */
package jp.or.solnonia.common.ui.swing.editmenu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.AppEnvironment;

final class CheckedAction extends AbstractAction {

	CheckedAction(EditMenu parent) {
		super();
		owner = parent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		AppEnvironment.logDebugAt("************fired!", 1);
		BaseMenu.setOwnerSelected(this, owner.treeView.isActionChecked("Checked"));
	}

	private EditMenu owner = null;

}
