/*
 * Runs once on the event thread after initComponents. It centers the view, hands it the frame's
 * listener as callback, switches on zoom for large maps and finally gives focus to the view.
 */
package jp.or.solnonia.common.ui.swing.treeviews;

import jp.or.solnonia.common.ui.model.GraphNode;
import jp.or.solnonia.common.ui.model.PreferenceNode;
import jp.or.solnonia.common.ui.view.DiagramView;
import jp.or.solnonia.common.ui.zoom.ZoomStyle;

/**
 * 初期表示の調整を行うRunnableクラス。invokeLater()で登録される。
 */
final class ResizeTask implements Runnable {
	private MapFrame frame = null;
	ResizeTask(MapFrame f) {
		frame = f;
	}
	
	@Override
	public final void run() {
		// The frame may have been disposed before this task ran.
		if (frame.view == null) {
			return;
		}
		
		// 画面センタリング
		frame.view.centerOnSelection();

		final TreeViewPanel tv = frame.view;
		final DiagramView dv = tv.mapModel;
		// 中央配置後にもう一度ルートマップのGraphNodeを取得すること
		GraphNode g  = dv.getNodeById("Main");
		final java.awt.Dimension size = g.getNodeSize();
		final PreferenceNode node = frame.frame.getListener();
		frame.view.setCallback(node);
		
		// 大きなマップの場合はズームを有効にする
		final ZoomStyle zoomOptions = dv.getOptions();
		
		// The limit applies along the layout direction. A horizontal map 800 wide enables zoom,
		// while a horizontal map 500 wide and 900 high does not.
		if ((size.width > 600 && !zoomOptions.vertical) || (size.height > 600 && zoomOptions.vertical)) {
			zoomOptions.enabled = true;
			zoomOptions.changed = true;
			zoomOptions.refresh();
			tv.paintMap((java.awt.Graphics)null);
			tv.repaint();
			// Saves the new zoom style code under "pers" on the listener, so a listener must be
			// set whenever zoom is switched on.
			node.putValue("pers", zoomOptions.getStyleCode());
		}

        frame.view.requestFocus(true);
	}
}
