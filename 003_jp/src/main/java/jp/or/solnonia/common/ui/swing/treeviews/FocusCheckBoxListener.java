/*
 * Forwards each change event from the focus check box to the dialog's onFocusChanged hook. A check
 * box fires such events on rollover and press as well as on selection.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class FocusCheckBoxListener implements ChangeListener{

	private PreviewDialog owner = null;

	FocusCheckBoxListener(PreviewDialog dialog){
		owner = dialog;
	}

	@Override
	public final void stateChanged(ChangeEvent e){
		owner.onFocusChanged();
	}

}
