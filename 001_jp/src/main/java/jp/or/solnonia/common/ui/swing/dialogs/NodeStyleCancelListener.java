/*
 * Hides the node style dialog on cancel; unlike NodeStyleOkListener, it takes no backup and never
 * calls saveNode.
 */
package jp.or.solnonia.common.ui.swing.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NodeStyleCancelListener implements ActionListener {

	private NodeStyleEditDialog dialog;

	NodeStyleCancelListener(NodeStyleEditDialog nodeStyleEditDialog) {
		this.dialog = nodeStyleEditDialog;
	}

	public final void actionPerformed(ActionEvent arg0) {
		dialog.dialog.setVisible(false);
	}
}
