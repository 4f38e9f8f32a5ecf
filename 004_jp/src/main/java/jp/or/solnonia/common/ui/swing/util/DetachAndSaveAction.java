/*
 * Lets the user pick a file for the hovered node through chooseDetachFile. Only when a path comes
 * back does it run the undo manager's "deleteNode" command on that same node, with its final flag
 * set to true.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.ui.interfaces.TWMUIViewTreeElemIntf;

final class DetachAndSaveAction extends AbstractAction {
	private static final long	serialVersionUID	= -633049705816114078L;
	private TreeViewEditActions owner = null;
	
	DetachAndSaveAction(final TreeViewEditActions owner, final String name) {
		super(name);
		this.owner = owner;
	}
	
	public final void actionPerformed(final ActionEvent e) {
			TWMUIViewTreeElemIntf s = owner.component.hoveredElement;
			String file = owner.chooseDetachFile(s);
			if(file != null) {
				owner.component.getUndoManager().execute("deleteNode", s, null,true);
			}
	}
}
