/*
 * Contract that TaskScheduler uses to time, filter, run and log tasks.
 */
package jp.or.solnonia.common.ui.swing.util.timer.task;

public interface Task {
	public int getInterval();
	
	public boolean isEnabled();
	
	public void execute();
	
	public String getName();
}
