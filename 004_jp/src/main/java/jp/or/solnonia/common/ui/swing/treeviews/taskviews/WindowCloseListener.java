/*
 * When the window's close button is used, hides the frame and then calls onWindowClose, which sets
 * requiredDispose and clears the menu selection.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseListener extends WindowAdapter {
	private TWMScheduleViewFrame frame;

	WindowCloseListener(TWMScheduleViewFrame owner)
	{
		this.frame =owner;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		//親に閉じたことを知らせる
		frame.setVisible(false);
		frame.onWindowClose();
	}
}
