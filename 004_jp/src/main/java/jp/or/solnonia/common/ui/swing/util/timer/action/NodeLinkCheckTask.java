/*
 * Scheduled task that logs its scaled interval and starts the attached FileMonitor again while
 * that monitor is idle.
 */
package jp.or.solnonia.common.ui.swing.util.timer.action;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileMonitor;
import jp.or.solnonia.common.ui.swing.util.timer.base.TimedTask;

public final class NodeLinkCheckTask extends TimedTask {
	private FileMonitor treeSource = null;
	
	public NodeLinkCheckTask() {}
	
	public final void setSource(FileMonitor fm) {
		this.treeSource = fm;
	}
	
	@Override
	public final void execute() {
		int ivmls = this.getInterval();
		double gsmls = ivmls * 0.1;
		int ps = (int) gsmls;
		int mps = ps / 60;
		AppEnvironment.logDebug("ノード外部リンクチェックトリガー  起動間隔：[" + mps + "]min", 3);
		
		if (this.treeSource != null) {
			if (!this.treeSource.isRunning()) {
				// An idle monitor is started only if it has entries to check or has finished an
				// earlier run; otherwise it is left alone.
				if (this.treeSource.hasEntries() || this.treeSource.isFinished()) {
					this.treeSource.start();
				}
			}
		}
	}
}
