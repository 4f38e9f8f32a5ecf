/*
 * Panel that zooms the dialog's image with the mouse wheel. On each look-and-feel update it
 * removes all its mouse and motion listeners, not only its own, and installs a fresh
 * ZoomWheelListener.
 */
package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

final class WheelZoomPanel extends JPanel {
	private ImageDialog dialog;
	private transient ZoomWheelListener wheelListener;

	WheelZoomPanel(ImageDialog dial) {
		dialog = dial;
		// Called again because JPanel's constructor ran updateUI while dialog was null.
		updateUI();
	}

	public final void updateUI() {
		// 既存のマウスリスナを外す
		for (MouseListener l : getMouseListeners()) {
			removeMouseListener(l);
		}
		for (MouseMotionListener l : getMouseMotionListeners()) {
			removeMouseMotionListener(l);
		}
		removeMouseWheelListener(wheelListener);
		super.updateUI();

		wheelListener = new ZoomWheelListener(dialog);
		addMouseWheelListener(wheelListener); //updateUIによる再生成に対応（ホイールズーム機能）
	}

}//class WheelZoomPanel
