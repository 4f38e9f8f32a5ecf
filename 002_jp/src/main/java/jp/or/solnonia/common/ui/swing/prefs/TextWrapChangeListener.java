package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ＜概要＞
 * テキストの折り返し設定における変化を処理するイベント
 * リスナーです
 * 
 */
final class TextWrapChangeListener implements ChangeListener {
	private TextPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	TextWrapChangeListener(TextPane owner) {
		this.owner = owner;
	}
	
	/**
	 * スピナーの変化に対して発生するイベントを処理します
	 * @param ev ChangeEvent
	 */
	public final void stateChanged(ChangeEvent ev) {
		// Each spinner change marks the text pane as modified, so saveConfig writes the wrap
		// width.
		owner.setModified(true);
	}	
}
