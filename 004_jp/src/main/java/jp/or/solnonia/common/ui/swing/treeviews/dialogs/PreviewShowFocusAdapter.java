/*
 * When the watched component is shown, calls requestFocusInWindow on the frame's self reference so
 * it takes keyboard focus without a click.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class PreviewShowFocusAdapter extends ComponentAdapter {
	PreviewShowFocusAdapter(TWMPicturePreviewFrame target) {
		frame = target;
	}

	public final void componentShown(ComponentEvent e) {
		frame.self.requestFocusInWindow();
	}

	private TWMPicturePreviewFrame frame;
}
