/*
 * Scheduler task that restarts a FileWatcher on each run, but only when one is set, it is not
 * already running, and it either has entries or has finished a previous pass.
 */
package jp.or.solnonia.common.ui.swing.actions.timer.tasks;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.ui.swing.actions.timer.base.AbstractTimerTask;
import jp.or.solnonia.common.ui.swing.tree.controls.NodeControl;

/**
 * ノードで外部・外部ブラウザリンクを自動チェックするタスク。
 *
 *
 */
public final class ExternalLinkCheckTask
extends AbstractTimerTask
implements NodeControl
{

	// Field.
	/** FileWatcher. */
	private FileWatcher target = null;
	
	public final void setTarget(final FileWatcher target) {
		this.target = target;
	}

	/**
	 * チェックタスク実行。
	 */
	@Override
	public final void run() {

		// ログ情報
		final int ms = getInterval();
		final int sec = (int)(ms * 0.1);
		final int minute = sec / 60;
		AppEnv.logAtLevel("ノード外部リンクチェックトリガー  起動間隔：[" + minute + "]min", 3);


		// 自動チェック対象の外部・外部ブラウザリンクがある場合
		if(target != null && !target.isRunning()){
		    
		    // An idle watcher with no entries that is not done is left alone, so an empty watcher
		    // is never started.
		    if (target.hasEntries() || target.isDone()) {
		        target.start();
		    }
		}
	}
}
