/*
 * Forwards every state change of the selected-only check box to the dialog's onSelectionChanged
 * hook, which subclasses can override.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SelectedOnlyListener implements ChangeListener {

	private TreePreviewDialog dialog = null;
	
	SelectedOnlyListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {
		dialog.onSelectionChanged();
	}
}
