/*
 * Scheduled tick for a tree view. It repaints the view while it is animating and flips the map
 * controller's blink flag. It also lowers the level of the selected and connector slots by 300
 * whenever either one holds a current item.
 */
package jp.or.solnonia.common.ui.swing.util.timer.action;

import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;
import jp.or.solnonia.common.ui.swing.util.timer.base.TimedTask;
import jp.or.solnonia.common.ui.tree.SelectionState;

public final class RepaintTask extends TimedTask {
	
	/**
	 * Must be assigned before the first run, because execute reads it without a null check.
	 */
	public TWMTreeViewComponent treeView = null;
	
	@Override
	public final void execute() {
		if (this.treeView.animating) {
			this.treeView.repaint();
		}
		
		// ブリンク用の前フレーム判定フラグを反転
		this.treeView.mapController.blinkFlag = !this.treeView.mapController.blinkFlag;
		
		// ブリンク用のレベル値法則を更新
		SelectionState selectedSlot = this.treeView.mapController.selectedSlot;
		SelectionState connectorSlot = this.treeView.mapController.connectorSlot;
		
		if (selectedSlot != null && selectedSlot.getCurrent() != null) {
			int level = selectedSlot.getLevel();
			int result = level - 300;
			
			selectedSlot.setLevel(result);
		}
		if (connectorSlot != null && connectorSlot.getCurrent() != null) {
			int level = connectorSlot.getLevel();
			int result = level - 300;
			
			connectorSlot.setLevel(result);
		}
	}
}
