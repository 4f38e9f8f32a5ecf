/*
 * Scheduled task that logs its interval multiplied by 0.1 and then divided by 60, so 6000 gives
 * 10. It advances the attached AutoScroll by one step when one is set.
 */
package jp.or.solnonia.common.ui.swing.util.timer.action;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.AutoScroll;
import jp.or.solnonia.common.ui.swing.util.timer.base.TimedTask;

public final class AutoScrollTask extends TimedTask {
	
	private AutoScroll frame = null;
	
	public AutoScrollTask() {}
	
	public final void setFrame(AutoScroll f) {
		this.frame = f;
	}
	
	@Override
	public final void execute() {
		int ivmls = this.getInterval();
		double gsmls = ivmls * 0.1;
		int ps = (int) gsmls;
		int mps = ps / 60;
		AppEnvironment.logDebug("自動スクロールアニメーション用トリガー  起動間隔：[" + mps + "]min", 3);
		if (this.frame != null) {
			this.frame.scrollStep();
		}
	}

}
