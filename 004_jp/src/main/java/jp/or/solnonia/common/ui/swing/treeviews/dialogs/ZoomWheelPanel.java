package jp.or.solnonia.common.ui.swing.treeviews.dialogs;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

final class ZoomWheelPanel extends JPanel {
	private TWMPicturePreviewFrame frame;
	ZoomWheelPanel(TWMPicturePreviewFrame target) {
		frame = target;
		// The JPanel constructor already ran updateUI while frame was still null; run it again so
		// the zoom handler is bound to the frame.
		updateUI();
	}

	/**
	 * updateUI can run more than once, so all mouse and motion listeners and the old zoom handler
	 * are removed first; only one zoom handler stays attached, and the frame's mouseWheelHandler
	 * points to it.
	 */
	@Override
	public final void updateUI() {
		MouseListener[] ml = ZoomWheelPanel.this.getMouseListeners();
		for(MouseListener i : ml) {
			ZoomWheelPanel.this.removeMouseListener(i);
		}

		MouseMotionListener[] mml = ZoomWheelPanel.this.getMouseMotionListeners();
		for(MouseMotionListener i : mml) {
			ZoomWheelPanel.this.removeMouseMotionListener(i);
		}
		ZoomWheelPanel.this.removeMouseWheelListener(zoomHandler);

		super.updateUI();
			//マウスホイールによるズーム・イン/ズーム・アウトの処理を追加
			zoomHandler = new TWMPicturePreviewFrame.ZoomHandler(frame);
			ZoomWheelPanel.this.addMouseWheelListener(zoomHandler);

			if (frame != null) frame.mouseWheelHandler = zoomHandler;
	}

	private transient TWMPicturePreviewFrame.ZoomHandler zoomHandler;
}
