package jp.or.solnonia.common.ui.swing.util.timer.action;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.timer.base.TimedTask;
import jp.or.solnonia.common.ui.tree.SelectionState;

public final class RepaintTask extends TimedTask {
	
	/**
	 * treeView must be set before the first run.
	 */
	public TWMTreeViewComponent treeView = null;
	
	@Override
	public final void execute() {
		// The view repaints only while animating, but the blink flag and selection levels below
		// change on every run.
		if (this.treeView.animating) {
			this.treeView.repaint();
		}
		
		// ブリンク用の前フレーム判定フラグを反転
		this.treeView.mapController.blinkFlag = !this.treeView.mapController.blinkFlag;
		
		// ブリンク用のレベル値法則を更新
		SelectionState xs = this.treeView.mapController.selectedSlot;
		SelectionState ys = this.treeView.mapController.connectorSlot;
		
		if (xs != null && xs.getCurrent() != null) {
			int level = xs.getLevel();
			// Each run lowers the level by 300, and no lower bound is applied here.
			int result = level - 300;
			
			xs.setLevel(result);
		}
		if (ys != null && ys.getCurrent() != null) {
			int level = ys.getLevel();
			int result = level - 300;
			
			ys.setLevel(result);
		}
	}
}
