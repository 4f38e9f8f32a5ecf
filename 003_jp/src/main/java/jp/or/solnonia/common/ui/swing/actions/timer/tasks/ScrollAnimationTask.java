/*
 * On each tick, repaints the view while it animates, toggles the map controller's blink flag and
 * moves each scroll handle that has a target by -300 offset; view must be set before the first
 * run.
 */
package jp.or.solnonia.common.ui.swing.actions.timer.tasks;

import jp.or.solnonia.common.ui.swing.actions.timer.base.AbstractTimerTask;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewComponent;
import jp.or.solnonia.common.ui.tree.ScrollHandle;

/**
 * スクロールハンドルの移動をタイマーにより処理するタスク。
 *
 *
 */
public final class ScrollAnimationTask extends AbstractTimerTask {

	// Field.
	/** 参照。 */
	public TreeViewComponent view = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void run() {

		if(view.animating){
			view.repaint();
		}

		view.mapController.blink = !view.mapController.blink;
		final ScrollHandle lh = view.mapController.leftHandle;
		final ScrollHandle rh = view.mapController.rightHandle;
		if ( lh != null && lh.getTarget() != null )
		{
			int x = lh.getOffset();
			// Offsets fall without bound here: 900 becomes 600, 300, 0, then -300 over four ticks.
			x -= 300;
			lh.setOffset(x);
		}
		if ( rh != null && rh.getTarget() != null )
		{
			int x = rh.getOffset();
			x -= 300;
			rh.setOffset(x);
		}
	}
}
