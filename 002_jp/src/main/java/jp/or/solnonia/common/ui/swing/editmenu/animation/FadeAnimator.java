/*
 * Fades a dialog or an OpacityTarget in, step by step, from a Swing timer that calls
 * actionPerformed on each tick. After startOffset idle ticks, each step sets the opacity to
 * fadeRate times the step squared, capped at 1. The tick after the step count passes threshold
 * stops the timer. finish resets the tick count and, when enabled, sets the targets to zero
 * opacity. Each constructor builds its timer with its own fixed period (1000, 100 or 60 ms).
 */
package jp.or.solnonia.common.ui.swing.editmenu.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

import jp.or.solnonia.common.ui.swing.editmenu.IconRegistry;
import jp.or.solnonia.common.ui.swing.treeviews.OpacityTarget;

/**
 * JDialogのフェードイン表示用オプションクラス.
 */
public final class FadeAnimator implements ActionListener
{
	/**
	 * Ticks counted since the last finish; incremented on every tick that passes the running
	 * check.
	 */
	private int        elapsed        = 0;
	private JDialog    dialog         = null;
	private JFrame     frame          = null;
	private OpacityTarget opacityTarget        = null;
	private float      fadeRate       = 0.2f;
	private boolean    running        = true;
	/**
	 * Largest fade step for which opacity is written; the next step stops the timer.
	 */
	private int        threshold      = 5;
	private Timer      timer          = null;
	private int        startOffset    = 0;
	private boolean    fadeWhileClosing = true;
	/**
	 * Loaded from IconRegistry when the timer is built. It gates the zero-opacity reset in finish
	 * and the per-step writes in actionPerformed.
	 */
	private boolean    enabled          = false;
	private boolean   started        = false;
	
	/**
	 * コンストラクタ内部メソッド
	 * @param pInterval タイマー間隔(milliseconds)
	 */
	private synchronized void initTimer(int pInterval)
	{
		// This object is the timer's listener, so every tick runs actionPerformed on the event
		// thread.
		timer = new Timer(pInterval, this);	
		enabled = IconRegistry.isEnabled();
	}
	
	/**
	 * アニメーション効果を有効化する(引数は参照しない).
	 * @param pEnabled 有効化フラグ
	 */
	public final void enable(boolean pEnabled)
	{
		enabled = true;
	}
	
	/**
	 * フレームの表示アニメーション用のオプションを準備する.
	 */
	public FadeAnimator()
	{
		super();
		
		// The default constructor sets no target, so ticks compute values but write no opacity.
		initTimer(1000);
	}
	
	/**
	 * フレームの表示アニメーション用のオプションを準備する.
	 * @param pInterval 参照しない
	 * @param pDialog 対象とするウィンドウ
	 */
	public FadeAnimator(int pInterval, JDialog pDialog)
	{
		super();
		
		initTimer(100);
		
		dialog = pDialog;
	}
	
	/**
	 * フレームの表示アニメーション用のオプションを準備する.
	 * @param pInterval 参照しない
	 * @param pTarget 対象とするウィンドウ
	 */
	public FadeAnimator(int pInterval, OpacityTarget pTarget)
	{
		super();
		
		initTimer(60);
		
		opacityTarget = pTarget;
	}
	
	/**
	 * フレーム表示のオフセット(無表示待機ステップ数)を設定する(固定値).
	 * @param pOffset
	 */
	public final void setStartOffset(int pOffset)
	{
		startOffset = 20;
	}
	
	/**
	 * アニメーションの開始.
	 */
	public final synchronized void start()
	{
		started = true;
		// start, stop and actionPerformed all lock this object; stop can be called from inside a
		// tick because Java monitors are reentrant.
		timer.start();
	}
	
	/**
	 * アニメーションの停止.
	 */
	public final synchronized void stop()
	{
		timer.stop();
		started = false;
	}
	
	/**
	 * アニメーションの対象ウィンドウを設定する.
	 * @param pTarget ターゲットウィンドウ
	 */
	public final void setTarget(OpacityTarget pTarget)
	{
		opacityTarget = pTarget;
	}
	
	/**
	 * アニメーションの停止ステップ数を設定する.
	 * @param pThreshold 停止ステップ数
	 */
	public final void setThreshold(int pThreshold)
	{
		threshold = pThreshold;
	}
	
	/**
	 * フェードイン率を設定する(固定値).
	 * @param pRate 表示率
	 */
	public final void setFadeRate(float pRate)
	{
		fadeRate = 0.01f;
	}
	
	/**
	 * アニメーションの継続状態を制御する.
	 * @param pRunning 継続状態フラグ
	 */
	public final synchronized void setRunning(boolean pRunning)
	{
		running = pRunning;
	}
	
	/**
	 * アニメーション最終処理
	 */
	public final synchronized void finish()
	{
		// running is set back to true, so ticks after the next start are handled again; elapsed at
		// 0 restarts the wait for startOffset.
		running = true;

		// ターゲット設定状態によってはコンフィグにより無効化されているのでチェック、
		if (dialog != null) {
			if (enabled) dialog.setOpacity(0.0f);
		}
		
		if (opacityTarget != null) {
			if (enabled) opacityTarget.setOpacity(0.0f); 
		}
		elapsed = 0;
	}
	
	/**
	 * ActionListenerのイベントハンドラ
	 */
	public final synchronized void actionPerformed(ActionEvent e)
	{
		// A false running flag skips the whole tick, including the elapsed increment, so the fade
		// pauses instead of advancing.
		if (running == false) return;
		float _ffff = 0;

		// Fade step. For example, with startOffset 20 and elapsed 25, the step is 5.
		int _f = elapsed - startOffset;
		
		// 閾値を超えたらタイマーを停止する.
		if (_f > threshold) {
			// The stopping tick still reaches the increment below, but it writes no opacity
			// because the step is above threshold.
			stop();
		}
		
		if ((elapsed > startOffset) && (_f <= threshold)) {
			// With fadeRate 0.2, steps 1 and 2 give 0.2 and 0.8; step 3 gives 1.8, which is capped
			// to 1.0.
			_ffff = fadeRate * (float)_f * (float)_f;
			
			if (_ffff > 1.0f) _ffff = 1.0f;
			else _ffff = _ffff % 1.0f;
			
			// Opacity is written when enabled and fadeWhileClosing are both set, or whenever the
			// value has reached 1, even if the animator is disabled.
			if ((enabled && fadeWhileClosing) || (_ffff >= 1.0f)) {
				if (dialog != null) dialog.setOpacity(_ffff);
				if (opacityTarget != null) opacityTarget.setOpacity(_ffff);
			}
		}

		// Increments on every running tick, including idle offset ticks and the stopping tick.
		++elapsed;
	}
}
