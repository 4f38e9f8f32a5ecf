/*
 * Switches the owning ExportSettingsPane to its "Style" section each time the attached button is
 * pressed.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ＜概要＞
 * スタイルシートのボタンイベントリスナーです
 * 
 */
final class StyleButtonListener implements ActionListener {
	private ExportSettingsPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	StyleButtonListener(ExportSettingsPane owner) {
		this.owner = owner;
	}
	
	/**
	 * ボタンが押された際に発生するイベントを処理します
	 * @param ev ActionEvent
	 */
	public final void actionPerformed(ActionEvent ev) {
		// Differs from TemplateButtonListener only in the section name passed here.
		owner.showSection("Style");
	}
}
