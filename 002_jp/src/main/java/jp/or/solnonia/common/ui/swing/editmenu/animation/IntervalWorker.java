/*
 * Runs registered NodeRenderer tasks from one shared Swing timer. addListener registers a renderer
 * once, links it back to this worker, pairs it with an IntervalCounter built from the renderer's
 * own interval, and rebuilds a key snapshot. On each tick, actionPerformed walks that snapshot,
 * ticks every renderer's counter, and calls execute on renderers whose counter reports due and
 * that report ready. start and stop control the timer.
 */
package jp.or.solnonia.common.ui.swing.editmenu.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.Timer;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.ui.tree.NodeRenderer;
import jp.or.solnonia.common.util.IntervalCounter;

/**
 * 登録されたリスナーを一定間隔で起動するワーカー.
 */
public final class IntervalWorker implements ActionListener
{
	private boolean running     = true;
	private Timer   timer       = null;
	private boolean started     = false;
	/**
	 * Renderer-to-counter map. putIfAbsent keeps the first counter when the same renderer is added
	 * again, but setWorker is still called each time.
	 */
	private ConcurrentHashMap listeners = null;
	private int interval    = 0;
	
	/**
	 * A key copy rebuilt on every add. It stays null until the first add, and while it is null
	 * each tick logs and returns.
	 */
	private Set snapshot = null;
	
	/**
	 * コンストラクタ内部処理
	 */
	private void initialize(int pInterval)
	{
		interval = pInterval;
		// Resetting to null just before the check below means every call ends with a new empty
		// map.
		listeners = null;
		
		AppEnvironment.logDebugAt("Initialize Interval Worker.", 1);

		if (timer == null) {
			timer = new Timer(pInterval, this);	
		} else {
			// A repeated initialize reuses the existing timer and only changes its delay.
			timer.setDelay(pInterval);
			AppEnvironment.logDebugAt("Multiple call of Initializer.", 1);
		}
		
		if (listeners == null) {
			listeners = new ConcurrentHashMap();
		} else {
			listeners.clear();
		}
	}
	
	/**
	 * アニメーション対象の追加
	 * @param pListener リスナークラス
	 */
	@SuppressWarnings("unchecked")
	public final synchronized void addListener(NodeRenderer pListener)
	{
		synchronized(listeners)
		{
			int _preSize = listeners.size();
			String _name = pListener.getName();
			
			pListener.setWorker(this);
			// Keys are compared with the map's equals and hashCode rules, so a renderer equal to
			// one already registered is not added again.
			listeners.putIfAbsent(pListener, new IntervalCounter(pListener.getInterval()));
	
			AppEnvironment.logDebugAt("SUCCESS ADDING: " + _name + ", ps=" + _preSize + ", as=" + listeners.size(), 3); 		

			// A new HashSet is built, so later adds don't change a set that a running tick is
			// iterating.
			snapshot = new HashSet(listeners.keySet());
		}
	}
	
	/**
	 * リスナー群のコピーを取得する.
	 * @return コピーされたコンテナ
	 */
	private Set getListeners()
	{
		synchronized(listeners)
		{
			// Returns the shared snapshot itself, not a copy; callers must not modify it.
			return snapshot;
		}
	}
	
	/**
	 * デフォルトコンストラクタ
	 */
	public IntervalWorker()
	{
		super();
		
		initialize(1000);
	}
	
	/**
	 * オプションを指定してオブジェクトを生成する.
	 */
	public IntervalWorker(int pInterval)
	{
		super();
		initialize(pInterval);
	}

	/**
	 * ワーカーを起動する.
	 */
	public final void start()
	{
		started = true;
		timer.start();
	}
	
	/**
	 * ワーカーを停止する.
	 */
	public final void stop()
	{
		timer.stop();
		AppEnvironment.logDebugAt("Stopped.", 1);

		started = false;
		timer = null;	
		AppEnvironment.logDebugAt("Disposed.", 1);
	}

	/**
	 * Tickイベントハンドラ
	 */
	public final synchronized void actionPerformed(ActionEvent e)
	{
		if (running == false) return;
		
		Set _listeners = null;
		
		_listeners = getListeners();
		
		if (_listeners == null) {
			AppEnvironment.logDebugAt("No Listener found. Skipping...", 3);
			return;
		}
		
		AppEnvironment.logDebugAt("Listeners: " + _listeners.size(), 3);
		
		// Holding the map's lock for the whole pass keeps addListener, which takes the same lock,
		// from changing counters mid-pass.
		synchronized(listeners)
		{
			for (Iterator idx = _listeners.iterator(); idx.hasNext();)
			{
				NodeRenderer _listener = null;
				if ((_listener = (NodeRenderer)idx.next()) == null) break;

				// 設定した経過時間を満たしていればイベントを起動する.
				if (((IntervalCounter)listeners.get(_listener)).tick()) {
					// Every counter is ticked whether or not its renderer is ready, so a renderer
					// that is not ready skips that due tick.
					if (_listener.isReady()) _listener.execute();
				}
			}
		}
	}
}
