/*
 * Key handler that passes each key press to SwingDialogUtil.runOnEscape, together with a
 * PreviewDisposeTask that disposes this frame.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class PreviewEscapeKeyAdapter extends KeyAdapter {

	/**
	 * Package-visible so PreviewDisposeTask can reach the frame through its owner.
	 */
	final TWMPicturePreviewFrame frame;

	PreviewEscapeKeyAdapter(TWMPicturePreviewFrame target) {
		frame = target;
	}

	public final void keyPressed(KeyEvent ev) {
		SwingDialogUtil.runOnEscape(ev, new PreviewDisposeTask(PreviewEscapeKeyAdapter.this));
	}
}
