/*
 * Listens for size changes of the frame's scroll pane. Its handler takes no action, so resizing
 * leaves the model and panel as they are.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * サイズ変更リスナー
 */
final class ResizeListener extends ComponentAdapter {
	private ScheduleFrame frame;
	ResizeListener(ScheduleFrame frame){
		super();
		this.frame = frame;
	}

	@Override
	public final void componentResized(ComponentEvent arg0) {
	}
}
