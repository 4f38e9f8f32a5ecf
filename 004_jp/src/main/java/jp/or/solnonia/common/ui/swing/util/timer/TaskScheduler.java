/*
 * Drives a set of tasks from one Swing timer. addTask stores each task with an IntervalCounter
 * built from its interval and rebuilds a copy of the key set. Every timer event walks that copy,
 * ticks each task's counter, and runs the task when the counter reports it due and the task is
 * enabled. Both paths hold the scheduler lock and the task map lock.
 */
package jp.or.solnonia.common.ui.swing.util.timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.ui.swing.util.timer.task.Task;
import jp.or.solnonia.common.util.IntervalCounter;

/**
 * Runs registered tasks from one Swing timer. Each task's own IntervalCounter decides whether it is due.
 */
public final class TaskScheduler implements ActionListener {
	private boolean running = true;
	private Timer timer = null;
	
	/**
	 * Keys are Task instances, matched by their equals and hashCode; values are the
	 * IntervalCounter for each task.
	 */
	private ConcurrentHashMap tasks = null;
	/**
	 * Copy of the task keys, replaced on each addTask. It is null until the first task is added,
	 * and timer events then log and skip.
	 */
	private Set snapshot = null;

	private void init(int delay) {
		this.tasks = null;
		AppEnvironment.logDebug("Initialize Interval Worker.", 1);
		if (this.timer == null) {
			this.timer = new Timer(delay, this);
		} else {
			this.timer.setDelay(delay);
			AppEnvironment.logDebug("Multiple call of Initializer.", 1);
		}
		if (this.tasks == null) {
			this.tasks = new ConcurrentHashMap();
		} else {
			this.tasks.clear();
		}
	}
	
	public final synchronized void addTask(Task t) {
		synchronized (this.tasks) {
			int existingSize = tasks.size();
			String name = t.getName();
			// A task that is already present keeps its existing IntervalCounter, so adding it again
			// changes nothing.
			this.tasks.putIfAbsent(t, new IntervalCounter(t.getInterval()));
			int newSize = tasks.size();
			AppEnvironment.logDebug("SUCCESS ADDING: " + name + ", ps=" + existingSize + ", as=" + newSize, 3);
			// The copy is rebuilt so the timer loop iterates a fixed set rather than the live map.
			this.snapshot = new HashSet(this.tasks.keySet());
		}
	}
	
	private Set getSnapshot() {
		synchronized (this.tasks) {
			return this.snapshot;
		}
	}
	
	public TaskScheduler() {
		init(1000);
	}
	
	public TaskScheduler(int intervalMSec) {
		init(intervalMSec);
	}
	
	public final void start() {
		this.timer.start();
	}
	public final void stop() {
		this.timer.stop();
		AppEnvironment.logDebug("Stopped.", 1);
		// The timer reference is dropped, so a stopped scheduler is not restarted; create a new
		// one to run tasks again.
		this.timer = null;
		AppEnvironment.logDebug("Disposed.", 1);
	}
	
	@Override
	public final synchronized void actionPerformed(ActionEvent arg0) {
		if (this.running) {
				Set listeners = this.getSnapshot();
				if (listeners != null) {
					AppEnvironment.logDebug("Listeners: " + listeners.size(), 3);
					synchronized (this.tasks) {
						Iterator iterator = listeners.iterator();
						while (iterator.hasNext()) {
							Task task = (Task) iterator.next();
							if (task != null) {
								IntervalCounter counter = (IntervalCounter) this.tasks.get(task);
								// The counter ticks even for disabled tasks, so a task that is
								// re-enabled keeps its place in its interval cycle.
								if (counter.tick()) {
									String name = task.getName();
									if (task.isEnabled()) {
										task.execute();
									}
								}
							}
						}
					}
				} else {
					AppEnvironment.logDebug("No Listener found. Skipping...", 3);
				}
		}
		return;
	}
}
