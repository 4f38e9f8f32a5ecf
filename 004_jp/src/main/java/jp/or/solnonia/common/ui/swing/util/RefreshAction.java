/*
 * Swing action whose only effect is to ask the shared tree view component to close its internal
 * frame root.
 */
package jp.or.solnonia.common.ui.swing.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class RefreshAction extends AbstractAction {
	
	private TreeViewEditActions actions;
	
	RefreshAction(TreeViewEditActions editActions) {
		super();
		this.actions = editActions;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		this.actions.component.closeInternalFrameRoot();
		return;
	}
}
