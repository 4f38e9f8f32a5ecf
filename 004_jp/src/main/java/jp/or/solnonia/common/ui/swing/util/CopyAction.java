/*
 * Runs the undo manager's "copyNode" command on getTopElem() rather than the selected element; it
 * is bound to menu-shortcut+C for the whole window, hence the isActiveFocus guard.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyAction extends AbstractAction {
	private static final long serialVersionUID = -1614351666941879292L;
	private TreeViewEditActions owner = null;

	CopyAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {

		// フォーカスが無い場合は処理しない
		if(!owner.component.isActiveFocus()) {	return;	}
	
		owner.component.getUndoManager().execute("copyNode", owner.component.getTopElem(), null, false);
	}

}
