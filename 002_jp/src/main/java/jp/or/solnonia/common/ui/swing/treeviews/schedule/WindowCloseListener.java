/*
 * Hides the frame when the user closes it and unchecks its menu entry through hideSchedules. The
 * frame is not disposed and can be shown again.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * ウィンドウクローズイベントリスナー
 */
final class WindowCloseListener extends WindowAdapter {
	
	private ScheduleFrame frame;
	WindowCloseListener(ScheduleFrame frame){
		super();
		this.frame = frame;
	}
	
	@Override
	public final void windowClosing(WindowEvent arg0) {
		//画面を隠す
		this.frame.setVisible(false);
		this.frame.hideSchedules();
	}
}
