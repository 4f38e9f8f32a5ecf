/*
 * Marks the owner's tabs container as modified on each state change of the HTML export control it
 * is attached to.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ＜概要＞
 * HTMLエクスポートのタブに対するモデル変更イベントリスナーです
 * 
 */
final class HtmlTabChangeListener implements ChangeListener {
	private ExportSettingsPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	HtmlTabChangeListener(ExportSettingsPane owner) {
		this.owner = owner;
	}

	/**
	 * モデルに対して状態変化があったときに発生するイベントを処理します
	 * @param ev ChangeEvent
	 */
	public final void stateChanged(ChangeEvent ev) {
		// Sets the tabs object's flag rather than calling owner.setModified directly.
		owner.tabs.setModified(true);
	}
}
