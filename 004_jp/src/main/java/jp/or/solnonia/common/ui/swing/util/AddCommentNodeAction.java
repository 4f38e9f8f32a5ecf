/*
 * Adds a comment node through the undo manager's "addComment" command on the selected element. It
 * does so only while the tree component has active focus and AppEnvironment.validateLicense
 * accepts code 70.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.system.AppEnvironment;

final class AddCommentNodeAction extends AbstractAction {
	private static final long serialVersionUID = -7245012120785286386L;
	private TreeViewEditActions owner = null;
	
	AddCommentNodeAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {	
		// フォーカスが無い場合は処理しない
		if(!owner.component.isActiveFocus()) {	return;	}

		boolean k = AppEnvironment.validateLicense((byte) 70);
		if(k) {
			// Stops the mini animation before the undoable edit runs.
			owner.component.stopMiniAnimation();
			owner.component.getUndoManager().execute("addComment", owner.component.getSelectedElement(), null, false);
		} else {
			AppEnvironment.logDebug("NL",1);
		}
	}
}
