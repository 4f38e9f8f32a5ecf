/*
 * Shared key action for node markers: the action command of each key binding names the attribute
 * to toggle on the tree view, and the returned boolean updates the matching menu action.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class MarkerKeyAction extends AbstractAction{

	private static final long serialVersionUID = -3498176331302539123L;
	private EditNodeMenu owner;
	
	MarkerKeyAction(EditNodeMenu owner){
		super();
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		String command;
		Logger.debug(command=e.getActionCommand());

		boolean result = owner.treeView.toggleNodeAttribute(e
				.getActionCommand());
		
		// Any other command, such as TreatAsContentBody or IgnoreInSerialize, matches no case, so
		// only the toggle happens.
		switch(command){
			case "Checked":
				ActionMenuBase.setOwnersSelected(
						(AbstractAction) owner.findAction("checkedAction"),
						result);	
				break;
			case "Attention":
				ActionMenuBase.setOwnersSelected(
						(AbstractAction) owner.findAction("attentionAction"),
						result);
				break;
		}
	}
}
