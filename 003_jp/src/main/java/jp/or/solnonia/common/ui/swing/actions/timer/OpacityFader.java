/*
 * Drives a fade-in on a dialog or MiniToolBox from a Swing Timer: each tick raises opacity as rate
 * times the square of the ticks since startTick, and stops the timer once that count passes
 * threshold. Callers reset to zero opacity and then start the timer; setRunning(false) pauses
 * ticks without stopping it. The constructor picks the tick delay in milliseconds: 1000 by
 * default, 100 for a dialog, 60 for a panel.
 */
package jp.or.solnonia.common.ui.swing.actions.timer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.Timer;

import jp.or.solnonia.common.ui.swing.actions.WindowStyle;
import jp.or.solnonia.common.ui.swing.treeviews.MiniToolBox;

/**
 * ダイアログやパネルの表示にフェードインを付けるアニメーション処理クラス。
 *
 *
 */
public final class OpacityFader implements ActionListener {

	// Field.
	/** アニメーション経過時間。 */
	private int elapsed = 0;
	/** 参照。 */
	private JDialog dialog = null;
	/** 参照。 */
	private JFrame frame = null;
	/** 参照。 */
	private MiniToolBox panel = null;
	/** 倍率係数。 */
	private float rate = 0.2f;
	/** 動作フラグ。 */
	private boolean running = true;
	/** 経過時間の閾値。 */
	private int threshold = 5;
	/** 参照。 */
	private Timer timer = null;
	/** 開始タイミング(Tick数)。 */
	private int startTick = 0;
	/** フェードイン処理フラグ。 */
	private boolean in = true;
	/** 透過処理を使用するか。 */
	private boolean usesAlpha = false;
	/** アクションが実行中か。 */
	private boolean actionStarted = false;

    /**
     * 初期化処理。
     *
     * @param tick Tick数
     */
    private synchronized void initialize(final int tick){

    	timer = new Timer(tick, this);
    	// Opacity below full is only applied when the platform reports translucency support or
    	// enableOpacity forces it on.
    	this.usesAlpha = WindowStyle.isTranslucencySupported();
    }
    
    /**
     *  透過処理機能を有効にする。
     *
     *  @param settings 設定値（値によらず有効になる）
     */
    public final void enableOpacity(final boolean settings){
        this.usesAlpha = true;
    }

    /**
     * Constructer.
     */
    public OpacityFader() {

        initialize(1000);
    }

	/**
	 * Constructer.
	 *
	 * @param opacities 透過度（未使用）
	 * @param target 対象ダイアログ
	 */
	public OpacityFader(final int opacities, final JDialog target)
	{
		initialize(100);
		this.dialog = target;
	}

	/**
	 * Constructer.
	 *
	 * @param opacities 透過度（未使用）
	 * @param target ハンドルパネル
	 */
	public OpacityFader(final int opacities, final MiniToolBox target){

		initialize(60);
		this.panel = target;
	}

	/**
	 * 開始タイミングを設定する。値によらず20 Tickになる。
	 *
	 * @param tick Tick数
	 */
	public final void setStartTick(final int tick)
	{
		startTick = 20;
	}

	/**
	 * アクションを開始する。
	 */
	public final synchronized void start() {

		actionStarted = true;
		timer.start();
	}

	/**
	 * アクションを停止する。
	 */
	public final synchronized void stop() {

		timer.stop();
		actionStarted = false;
	}

	/**
	 * ハンドルパネルを設定する。
	 *
	 * @param target ハンドルパネル
	 */
	public final void setPanel(final MiniToolBox target) {
		this.panel = target;
	}

	/**
	 * 最大時間を設定する。閾値を超えると処理を中断。
	 *
	 * @param maxTick 最大Tick数
	 */
	public final void setThreshold(final int maxTick) {
		threshold = maxTick;
	}

	/**
	 * 倍率係数を設定する。値によらず0.01になる。
	 *
	 * @param r 係数
	 */
	public final void setRate(final float r) {
		rate = 0.01f;
	}

	/**
	 * 停止・再開動作フラグを設定する。
	 *
	 * @param on trueなら稼働、falseなら停止
	 */
	public final synchronized void setRunning(final boolean on) {
		this.running = on;
	}

	/**
	 * アクション内の内部カウンタ等を初期化する。
	 */
	public final synchronized void reset() {

		this.running = true;
		if( dialog != null ){
			if(usesAlpha) dialog.setOpacity(0.0f);
		}
		if( panel != null){
			if(usesAlpha) panel.setOpacity(0.0f);
		}

		elapsed = 0;
	}

	@Override
    public final synchronized void actionPerformed(final ActionEvent e) {

		if (!running) {return;}

		// Worked example with the defaults (startTick 0, threshold 5, rate 0.2): elapsed 1 gives
		// 0.2, elapsed 2 gives 0.8, elapsed 3 gives 1.8, clamped to 1.0; at elapsed 6 ticks is 6,
		// so the timer stops and nothing is drawn.
		final int ticks = elapsed - startTick;
		if( ticks > threshold)
		{
			// stop() re-enters this object's monitor, which Java allows; the current tick still
			// finishes and increments elapsed.
			stop();
		}

		if( elapsed > startTick && ticks <= threshold )
		{
			final float n = rate * ticks * ticks;
			final float opacities;
			if(n > 1.0f){
				opacities = 1.0f;
			}
			else{
				opacities = n % 1.0f;
			}

			// && binds tighter than ||, so the value is applied when alpha is in use during a
			// fade-in, or whenever it has reached 1.0 even without alpha.
			if( usesAlpha && in || opacities >= 1.0f )
			{
		        if( dialog != null ) dialog.setOpacity(opacities);
		        if( panel != null) panel.setOpacity(opacities);
			}
		}

		elapsed++;
    }
}
