/*
 * Contract for a tree node control: it reports an index, enabled state and title, can be reset,
 * and attaches to a task scheduler.
 */
package jp.or.solnonia.common.ui.swing.tree.controls;

import jp.or.solnonia.common.ui.swing.actions.timer.TaskScheduler;

public interface NodeControl
{
	abstract int getIndex();

	abstract boolean isEnabled();

	abstract void reset();

	abstract void attach(TaskScheduler PTask);

	abstract String getTitle();
}
