package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * プレビューウィンドウを閉じるためのリスナ
 * 
 */
final class CopyImageButtonEscapeListener extends KeyAdapter{

	final TWMPicturePreviewFrame frame;
	
	CopyImageButtonEscapeListener(TWMPicturePreviewFrame frame) {
		this.frame = frame;
	}

	/**
	 * Passes the key to runOnEscape with a task that disposes the preview frame.
	 */
	@Override
	public final void keyPressed(KeyEvent e) {	
		SwingDialogUtil.runOnEscape(e, new CopyImageButtonEscapeTask(this));
	}
	
	
}
