/*
 * Receives changes from the preview dialog's zoom slider but ignores them, so moving the slider
 * has no effect.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ZoomSliderListener implements ChangeListener {
	
	private PreviewDialog dialog;

	ZoomSliderListener(PreviewDialog dlg) {
		super();
		dialog = dlg;
	}

	@Override
	public final void stateChanged(ChangeEvent e) {
		;
	}
	
}
