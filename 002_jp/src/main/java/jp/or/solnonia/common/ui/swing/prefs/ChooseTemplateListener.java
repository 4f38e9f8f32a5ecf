/*
 * Forwards each action event from the button it is attached to into
 * PowerPointPane.chooseTemplateFile, ignoring the event itself.
 */
package jp.or.solnonia.common.ui.swing.prefs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ＜概要＞
 * 「参照」ボタンを押したときのアクションリスナー（アクションイベントリスナー）です
 * 
 */
final class ChooseTemplateListener implements ActionListener {
	private PowerPointPane owner = null;
	
	/**
	 * <<コンストラクタ>>
	 * @param owner ユーザーインタフェースの親オブジェクト（属しているパネル）を有効にします
	 */
	ChooseTemplateListener(PowerPointPane owner) {
		this.owner = owner;
	}

	/**
	 * ボタンが押されたときに発生する処理
	 * @param ev ActionEvent
	 */
	public final void actionPerformed(ActionEvent ev) {
		// JFileChooser.showDialog is modal, so the event thread stays in this handler until the
		// user closes the file dialog.
		owner.chooseTemplateFile();
	}
}
