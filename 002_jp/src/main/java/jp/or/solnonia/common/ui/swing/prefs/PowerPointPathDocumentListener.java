/*
 * Sets the owning PowerPointPane's modified flag on any edit to the template path document,
 * whether typed, pasted or set by code.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * ＜概要＞
 * 雛形ファイルパス文字列に設定を加える際のイベント
 * リスナーです
 * 
 */
final class PowerPointPathDocumentListener implements DocumentListener {
	private PowerPointPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	PowerPointPathDocumentListener(PowerPointPane owner) {
		this.owner = owner;
	}

	/**
	 * PowerPointLoader's setText fires these callbacks too, which is why the loader clears the
	 * flag afterwards.
	 */
	public final void removeUpdate(DocumentEvent ev) {
		owner.setModified(true);
	}

	public final void insertUpdate(DocumentEvent ev) {
		owner.setModified(true);
	}

	public final void changedUpdate(DocumentEvent ev) {
		owner.setModified(true);
	}
}
