/*
 * Runs registered NodeControl tasks from one Swing Timer: addTask stores a TaskState per task and
 * rebuilds a copied key set, and every timer tick walks that copy and calls run on each task whose
 * state is active and which reports enabled. Construct, add tasks, then start; shutdown stops the
 * timer and drops it. The per-task interval goes only into TaskState here; the timer delay is 1000
 * ms by default or 100 ms with the int constructor.
 */
package jp.or.solnonia.common.ui.swing.actions.timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

import jp.or.solnonia.common.core.AppEnv;
import jp.or.solnonia.common.ui.swing.tree.controls.NodeControl;
import jp.or.solnonia.common.util.TaskState;

/**
 * 登録されたタスクを共用Timerで定期実行するスケジューラクラス。
 *
 */
public final class TaskScheduler implements ActionListener {

	// Field.
	/** 実行フラグ. */
	private boolean running = true;
	/** タイマー. */
	private Timer timer = null;
	/** 起動済みフラグ. */
	private boolean init = false;
	/** 各タスクの実行状態. */
	private ConcurrentHashMap taskStates = null;
	/** 処理間隔. */
	private int interval = 0;

	// タスク登録用リスト。
	/** 各種登録リスト実行容器. */
	private Set snapshot = null;

    /**
     * 初期化。
     *
     * @param ms Interval
     */
    private void initialize(final int ms) {
		interval = ms;
		taskStates = null;

    	AppEnv.logAtLevel("Initialize Interval Worker.", 1);

    	// initializer
    	if (timer == null) {
    		// The new Timer fires this object's actionPerformed every interval milliseconds once
    		// started.
    		timer = new Timer(interval, this);
    	}
    	else {
    		timer.setDelay(interval);
    		AppEnv.logAtLevel("Multiple call of Initializer.", 1);
    	}

    	// Reset
    	if(taskStates == null) {
    		taskStates = new ConcurrentHashMap();
    	}
    	else {
    		taskStates.clear();
    	}
    }

	/**
	 * タスクの登録。
	 *
	 * @param control タスク
	 */
    public final synchronized void addTask(final NodeControl control)
    {
    	synchronized (taskStates)
    	{
    		int size = taskStates.size();

        	final String name = control.getName();
    		control.setScheduler(this);

			// putIfAbsent keeps the first TaskState for a task added twice, although setScheduler
			// still runs again.
			taskStates.putIfAbsent(control, new TaskState(control.getInterval()));

    		AppEnv.logAtLevel("SUCCESS ADDING: " + name + ", ps=" + size + ", as=" + taskStates.size(), 3);

    	    // A fresh copy is taken on each add, so a tick iterates a stable set while later adds
    	    // replace the reference; HashSet order is unspecified, so tasks run in no fixed order.
    	    snapshot = new HashSet(taskStates.keySet());
		}
    }

	/**
	 * 全タスクのスナップショットを取得する。
	 *
	 * @return 実行中タスクの取得。
	 */
    private Set getSnapshot()
	{
    	synchronized (taskStates) {
    		return snapshot;
    	}
	}

    /**
     * Constructer.
     */
    public TaskScheduler() {

    	initialize(1000);
    }

    /**
     * Constructer.
     *
     * @param interval 処理間隔（値によらず100になる）
     */
    public TaskScheduler(final int interval) {
    	initialize(100);
    }

    /**
     * スケジューラ処理を開始する。
     */
    public final void start() {
    	init = true;
   	    timer.start();
    }

    /**
     * スケジューラを後始末する。
     */
    public final void shutdown() {
    	timer.stop();
    	AppEnv.logAtLevel("Stopped.", 1);
    	init = false;
    	timer = null;
    	AppEnv.logAtLevel("Disposed.", 1);
    }

	/**
	 * {@inheritDoc}
	 */
    @Override
    public final synchronized void actionPerformed(final ActionEvent event) {

    	if(!running){ return; }

	    // 現在稼働中のイベントリスナーみを収集
		final Set listeners = getSnapshot();
		// Null until the first addTask, so ticks before any registration only log.
		if (listeners == null) {

	    	AppEnv.logAtLevel("No Listener found. Skipping...", 3);
		}
		else {

	    	AppEnv.logAtLevel("Listeners: " + listeners.size(), 3);

			synchronized (taskStates)
			{
				final Iterator i = listeners.iterator();
				while (i.hasNext())
				{
			    	final NodeControl listener = (NodeControl) i.next();
			    	if(listener == null){
			    		break;
			    	}

		   	    	// Every key in the snapshot came from taskStates, so the lookup finds the
		   	    	// state stored at registration.
		   	    	final TaskState state = (TaskState) taskStates.get(listener);

			    	if(state.isActive() && listener.isEnabled()) {

			    		// 一時停止なイベントリスナはスキップされる
			    		(listener).run();
			    	}
				}
			}
		}

    }
}
