/*
 * On each state change of the heading-size control it is attached to, marks the owner's tabs
 * container as modified.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ＜概要＞
 * 見出しサイズ変更のコントロールにおけるモデル変更イベント
 * リスナーです
 * 
 */
final class HtmlHeadingChangeListener implements ChangeListener {
	private ExportSettingsPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	HtmlHeadingChangeListener(ExportSettingsPane owner) {
		this.owner = owner;
	}

	/**
	 * モデルに対して状態変化があったときに発生するイベントを処理します
	 * @param ev ChangeEvent
	 */
	public final void stateChanged(ChangeEvent ev) {
		// Goes through the owner's tabs field, so the flag set is that of the tabs object, not the
		// one owner.setModified would set.
		owner.tabs.setModified(true);
	}
}
