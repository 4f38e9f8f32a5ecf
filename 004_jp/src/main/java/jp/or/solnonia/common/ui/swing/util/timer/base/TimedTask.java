/*
 * Base for scheduled tasks that stores the name, interval and enabled flag the Task interface
 * exposes, leaving execute to subclasses. New tasks start enabled with interval 0. TaskScheduler
 * reads the interval once, when the task is added.
 */
package jp.or.solnonia.common.ui.swing.util.timer.base;

import jp.or.solnonia.common.ui.swing.util.timer.task.Task;

public abstract class TimedTask implements Task {
	private boolean enabled = true;
	private int interval = 0;
	
	private String name = null;
	
	@Override
	public final String getName() {
		return this.name;
	}
	
	public final void setName(String n) {
		this.name = n;
	}
	
	public TimedTask() {
		this.enabled = true;
		this.interval = 0;
	}

	public final void setInterval(int interval) {
		this.interval = interval;
	}
	
	@Override
	public final int getInterval() {
		return interval;
	}
	
	public final void setEnabled(boolean ve) {
		this.enabled = ve;
	}
	
	@Override
	public final boolean isEnabled() {
		return this.enabled;
	}

}
