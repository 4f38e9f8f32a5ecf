/*
 * Runs the "addComment" edit command on the tree view's last focused node, but only while the view
 * is focused or active.
 */
package jp.or.solnonia.common.ui.swing.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import jp.or.solnonia.common.core.Logger;

final class AddCommentNodeAction extends AbstractAction {
	private static final long serialVersionUID = -7245012120785286386L;
	
	private EditActions owner;
	
	AddCommentNodeAction(EditActions owner, String msg) {
		super(msg);
		this.owner = owner;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(!this.owner.treeView.isFocusedOrActive()) return;
		// Gated by the same flag 70 that EditActions uses to enable this action; when the flag is
		// off, only a log entry is written.
		if (Logger.isFeatureEnabled((byte) 70)) {
			owner.treeView.resetMiniToolBox();
			owner.treeView.getEditController().execute("addComment",
					this.owner.treeView.getLastFocusedNode(), null, false);
		} else {
			Logger.log("NL",1);
		}
	}
}
