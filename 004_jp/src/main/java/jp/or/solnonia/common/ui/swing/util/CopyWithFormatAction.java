/*
 * Same flow as CopyAction but issues "copyNode-wf" on getTopElem(); it is bound to
 * menu-shortcut+Alt+C window-wide, so it also returns early unless the component has active focus.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyWithFormatAction extends AbstractAction {
	private static final long	serialVersionUID	= -1614351766941879292L;
	private TreeViewEditActions owner = null;

	CopyWithFormatAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent e) {
		
		// フォーカスが無い場合は処理しない
		if(!owner.component.isActiveFocus()) {	return;	}

		owner.component.getUndoManager().execute("copyNode-wf", owner.component.getTopElem(), null, false);
	}
}
