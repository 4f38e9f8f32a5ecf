/*
 * Runs the undo manager's "pasteNode" command on getTopElem() after stopping the mini animation.
 * Populate creates it disabled and refresh decides when it is enabled, while the focus check
 * guards its window-wide menu-shortcut+V binding.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class PasteAction extends AbstractAction {
	private static final long serialVersionUID = -7245012120785286386L;
	private TreeViewEditActions owner = null;
	
	PasteAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}
	public final void actionPerformed(final ActionEvent e) {
		
		// フォーカスが無い場合は処理しない
		if(!owner.component.isActiveFocus()) {	return;	}
		owner.component.stopMiniAnimation();
		owner.component.getUndoManager().execute("pasteNode", owner.component.getTopElem(), null, false);
	}
}
