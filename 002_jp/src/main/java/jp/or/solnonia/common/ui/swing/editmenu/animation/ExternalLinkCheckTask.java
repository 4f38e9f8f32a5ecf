/*
 * Scheduled task that logs its trigger interval on each run. It then starts the attached file
 * watcher when the watcher is present, not finished, and either running or holding entries.
 */
package jp.or.solnonia.common.ui.swing.editmenu.animation;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.file.FileWatcher;
import jp.or.solnonia.common.ui.tree.NodeRenderer;
import jp.or.solnonia.common.ui.swing.task.ScheduledTask;

/**
 * 外部アプリリンクの更新監視用.
 */
public final class ExternalLinkCheckTask extends ScheduledTask implements NodeRenderer
{
	private FileWatcher checker = null;

	public final void setChecker(FileWatcher fc)
	{
		checker = fc;
	}
	
	/**
	 * ファイル変更チェッカを起動する.
	 */
	@Override
	public final void execute()
	{
		int _term = getInterval();
		
		// Integer math: an interval of 6000 gives 600.0, cast to 600, and 600 / 60 gives 10.
		int _ft = (int)((double)_term * 0.10) / 60;
		AppEnvironment.logDebugAt("ノード外部リンクチェックトリガー  起動間隔：["+_ft+"]min", 3);
    	
		// A missing watcher or a finished one ends the run without starting anything.
		if ((checker == null) || (checker.getFinished() == true)) return;

		// 稼働中、または更新チェック要素がある場合.
		if(checker.isRunning() == false && checker.hasEntries() == false) return;
		
		checker.start();	
	}		
}
