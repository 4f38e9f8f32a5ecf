/*
 * Action behind the Done marker item: it toggles the tree view's "Checked" node attribute and
 * passes the returned boolean, with this action, to ActionMenuBase.setOwnersSelected.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class CheckedMarkerAction extends AbstractAction {
	private EditNodeMenu owner;
	CheckedMarkerAction(EditNodeMenu owner){
		super();
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e) {
		Logger.log("************fired!", 1);
		ActionMenuBase.setOwnersSelected(
			this,owner.treeView.toggleNodeAttribute("Checked"));	
	}
}
