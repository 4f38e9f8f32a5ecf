/*
 * Works like CopyAction but runs the "copyNode-wf" command; EditActions enables it only for a
 * single, unlocked node.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyWithFormatAction extends AbstractAction {
	private static final long serialVersionUID = -1614351766941879292L;
	
	private EditActions owner;
	
	CopyWithFormatAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The window-wide key binding in EditActions is why this focus guard is needed.
		if(!this.owner.treeView.isFocusedOrActive()) return;
		this.owner.treeView.getEditController().execute("copyNode-wf",
				this.owner.treeView.getHistoryNode(), null, false);
	}
}
