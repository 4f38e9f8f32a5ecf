/*
 * Marks the owning ExportSettingsPane as modified on every state change of the control it is
 * registered on.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ＜概要＞
 * 設定値のモデル変更イベントリスナーです
 * 
 */
final class SettingsChangeListener implements ChangeListener {
	private ExportSettingsPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	SettingsChangeListener(ExportSettingsPane owner) {
		this.owner = owner;
	}

	/**
	 * モデルに対して状態変化があったときに発生するイベントを処理します
	 * @param ev ChangeEvent
	 */
	public final void stateChanged(ChangeEvent ev) {
		// The event source is not checked, so one instance can serve several controls.
		owner.setModified(true);
	}
}
