/*
 * Listens for changes of the dialog's vertical slider, whose values run from 1 to 20, and keeps
 * the dialog it was constructed with.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ZoomSliderListener implements ChangeListener {

	private TreePreviewDialog dialog = null;
	
	ZoomSliderListener(TreePreviewDialog treePreviewDialog) {
		dialog = treePreviewDialog;
	}
	
	@Override
	public final void stateChanged(ChangeEvent e) {

	}
}
