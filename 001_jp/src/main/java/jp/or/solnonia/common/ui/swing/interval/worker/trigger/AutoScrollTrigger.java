/*
 * A Trigger that logs its interval and advances the assigned AutoScroll target by one step on each
 * execute call from the worker; with no target set it only logs.
 */
package jp.or.solnonia.common.ui.swing.interval.worker.trigger;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.ui.AutoScroll;
import jp.or.solnonia.common.ui.swing.interval.worker.base.BaseTrigger;
import jp.or.solnonia.common.ui.swing.interval.worker.api.Trigger;

public final class AutoScrollTrigger
        extends BaseTrigger
        implements Trigger {
	
	private AutoScroll scrollTarget = null;
	
	public final void setScrollTarget(final AutoScroll scrollTarget) {
		this.scrollTarget = scrollTarget;
	}
	
	public final void execute() {
		final int interval = this.getInterval();
		// Integer arithmetic: an interval of 6000 gives (int)600.0 = 600, then 600 / 60 = 10.
		Logger.log("自動スクロールアニメーション用トリガー  起動間隔：[" + (int)((double)interval * 0.1) / 60 + "]min", 3);
		if (scrollTarget != null) {
			scrollTarget.step();
		}
	}
	
}
