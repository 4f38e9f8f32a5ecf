/*
 * Common state for scheduler tasks: a name, an interval, an enabled flag and a back reference to
 * the TaskScheduler; subclasses supply run.
 */
package jp.or.solnonia.common.ui.swing.actions.timer.base;

import jp.or.solnonia.common.ui.swing.actions.timer.TaskScheduler;
import jp.or.solnonia.common.ui.swing.tree.controls.NodeControl;

/**
 * タイマーの定期起動タスクの基底クラス。
 *
 *
 */
public abstract class AbstractTimerTask implements NodeControl {

	// Field.
	/** 処理の実行ステータス。 */
	private boolean enabled = true;
	private TaskScheduler scheduler = null;
	/** 要求実行間隔。 */
	private int interval = 0;
	private String name = null;

	/**
	 * Constructer.
	 */
	public AbstractTimerTask()
	{
		enabled = true;
		scheduler = null;
		interval = 0;
	}

	@Override
	public final String getName() {
	    return name;
	}

	public final void setName(String name) {
	    this.name = name;
	}

	/**
	 * 実行間隔の設定。
	 *
	 * @param ms 実行間隔
	 */
	public final void setInterval(final int ms)
	{
		interval = ms;
	}

	/**
	 * TaskScheduler.addTask reads this once to build the task's TaskState, so set the interval
	 * before registering.
	 */
	@Override
	public final int getInterval()
	{
		return interval;
	}

	/**
	 * 実行ステータスの設定。
	 *
	 * @param state 実行フラグ
	 */
	public final void setEnabled(boolean state) {
		this.enabled = state;
	}

	/**
	 * Checked by TaskScheduler on every tick, so setEnabled(false) pauses the task without
	 * removing it.
	 */
	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public final void setScheduler(final TaskScheduler toMaster){
		scheduler = toMaster;
	}
}
