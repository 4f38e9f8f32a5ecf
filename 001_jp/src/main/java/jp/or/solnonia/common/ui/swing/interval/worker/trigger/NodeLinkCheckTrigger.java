/*
 * A Trigger that asks the assigned UpdateWorker to refresh on each execute call. It does so only
 * when that worker is not busy and either has a pending update or is active; without a worker it
 * only logs.
 */
package jp.or.solnonia.common.ui.swing.interval.worker.trigger;

import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.update.UpdateWorker;
import jp.or.solnonia.common.ui.swing.interval.worker.base.BaseTrigger;
import jp.or.solnonia.common.ui.swing.interval.worker.api.Trigger;

public final class NodeLinkCheckTrigger
        extends BaseTrigger
        implements Trigger {
	
	private UpdateWorker worker = null;
	
	public final void setUpdateWorker(final UpdateWorker worker) {
		this.worker = worker;
	}
	
	public final void execute() {
		final int interval = this.getInterval();
		Logger.log("ノード外部リンクチェックトリガー  起動間隔：[" + (int)((double)interval * 0.1) / 60 + "]min", 3);
		if (worker != null) {
			if (!worker.isBusy()) {
				if (worker.hasPendingUpdate() || worker.isActive()) {
					worker.refresh();
				}
			}
		}
	}
	
}
