/*
 * Logs and opens the tree view's search dialog; unlike the edit actions it has no focus check, and
 * it is bound to the shortcut mask plus F.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class SearchAction extends AbstractAction {

	private static final long serialVersionUID = 217394646746213781L;

	private EditActions owner;

	SearchAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Logger.log("Search",1);
		this.owner.treeView.openSearchDialog();
	}
}
