/*
 * Forwards every state change of the focus-only check box to PreviewDialog.onFilterChanged, whose
 * base implementation does nothing.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FocusOnlyCheckListener implements ChangeListener {

	private PreviewDialog dialog;

	FocusOnlyCheckListener(PreviewDialog dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		dialog.onFilterChanged();
	}
}
