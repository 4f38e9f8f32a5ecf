/*
 * Sets the PowerPointPane's modified flag whenever the thumbnail pixel spinner reports a change.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ＜概要＞
 * PowerPoint出力のスピナーに変化がある場合のイベント
 * リスナーです
 * 
 */
final class PowerPointSpinnerChangeListener implements ChangeListener {
	private PowerPointPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	PowerPointSpinnerChangeListener(PowerPointPane owner) {
		this.owner = owner;
	}
	
	/**
	 * スピナーの変化に対して発生するイベントを処理します
	 * @param ev ChangeEvent
	 */
	public final void stateChanged(ChangeEvent ev) {
		// Sets the pane's own flag, unlike the checkbox listener, which sets the flag of the tabs
		// container.
		owner.setModified(true);
	}
}
