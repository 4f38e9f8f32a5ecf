/*
 * Reacts to state changes of the thumbnail checkbox by marking the owning pane's tabs container as
 * modified.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ＜概要＞
 * PowerPoint出力において、サムネイル表示のチェックボックスの変化を処理
 * するイベントリスナーです
 * 
 */
final class PowerPointThumbnailChangeListener implements ChangeListener {
	private PowerPointPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	PowerPointThumbnailChangeListener(PowerPointPane owner) {
		this.owner = owner;
	}
	
	/**
	 * チェックボックスの変化に対して発生するイベントを処理します
	 * @param ev ChangeEvent
	 */
	public final void stateChanged(ChangeEvent ev) {
		// A JCheckBox fires change events for rollover and press as well as for selection, so
		// hovering alone can set this flag.
		owner.tabs.setModified(true);
	}	
}
