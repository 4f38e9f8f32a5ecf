/*
 * Scheduler task that logs its interval and, on each run, asks the AutoScroller given to setTarget
 * to animate; with no target it only logs.
 */
package jp.or.solnonia.common.ui.swing.actions.timer.tasks;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.AutoScroller;
import jp.or.solnonia.common.ui.swing.actions.timer.base.AbstractTimerTask;
import jp.or.solnonia.common.ui.swing.tree.controls.NodeControl;

/**
 * 自動スクロールアニメーションUI用タイマーのタスク
 *
 *
 */
public final class AutoScrollTask
extends AbstractTimerTask
implements NodeControl
{

	// Field.
	/** AutoScroller. */
	private AutoScroller target = null;
	
	public final void setTarget(final AutoScroller target) {
		this.target = target;
	}

	/**
	 * スクロールアニメーションタスク実行。
	 */
	@Override
	public final void run() {

		// ログ情報
		final int ms = getInterval();
		final int sec = (int)(ms * 0.1);
		final int minute = sec / 60;
		AppEnv.logAtLevel("自動スクロールアニメーション用トリガー  起動間隔：[" + minute + "]min", 3);

		// 自動スクロール対象がある場合
		if(target != null ){
		    // Called on the scheduler's Swing Timer tick, so animate runs on the Swing event
		    // thread.
		    target.animate();
		}
	}
}
