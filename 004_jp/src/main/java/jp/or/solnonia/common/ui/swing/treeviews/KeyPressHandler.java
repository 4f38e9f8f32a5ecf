/*
 * Forwards every key press to SwingDialogUtil.handleEscape together with the frame's currentFrame,
 * which is read at each event rather than fixed when the handler is constructed.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

final class KeyPressHandler extends KeyAdapter {
	
	private TreeViewFrame frame = null;
	
	KeyPressHandler(final TreeViewFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public void keyPressed(final KeyEvent e) {
		SwingDialogUtil.handleEscape(frame.currentFrame,e);
	}
}
