/*
 * When the detail dialog is hidden, calls its editDialog's loadNode with a null node.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import jp.or.solnonia.common.ui.tree.TreeNode;

final class DetailHiddenAdapter extends ComponentAdapter {
	private DetailDialog owner;

	DetailHiddenAdapter(final DetailDialog owner) {
		super();
		this.owner = owner;
	}// end of DetailHiddenAdapter(final DetailDialog owner)
	
	@Override
	public final void componentHidden(ComponentEvent e) {
		// The cast to TreeNode picks the loadNode(TreeNode) overload for the null argument.
		owner.editDialog.loadNode((TreeNode)null);
	}
}
