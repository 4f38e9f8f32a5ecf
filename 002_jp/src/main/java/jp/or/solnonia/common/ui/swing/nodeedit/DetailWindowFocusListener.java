/*
 * Window focus listener for the detail dialog. It logs focus changes and, when focus is lost,
 * hides the dialog's editDialog unless keepOpen or skipHide is set.
 */
package jp.or.solnonia.common.ui.swing.nodeedit;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import jp.or.solnonia.common.core.AppEnvironment;

final class DetailWindowFocusListener implements WindowFocusListener {
	private DetailDialog owner;
	DetailWindowFocusListener(final DetailDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void windowGainedFocus(WindowEvent e) {
		AppEnvironment.logDebugAt(" DetailDlg focus gained.", 3);
	}

	@Override
	public final void windowLostFocus(WindowEvent e) {
		AppEnvironment.logDebugAt(" DetailDlg focus Lost.", 3);
		// keepOpen blocks hiding every time. skipHide is cleared right after, so it blocks only
		// the next loss of focus.
		if ( !owner.keepOpen && !owner.skipHide ) {
			owner.editDialog.setVisible(false);
		}
		owner.skipHide = false;
	}

}
