/*
 * Each time the dialog is shown, focuses the dialog window and then the path field, so typing goes
 * straight into the link path without a click.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * ダイアログが表示されたイベントに応答して
 * フォーカスを移動する処理を定義するインターナルクラス 
 */
final class ShowFocusListener extends ComponentAdapter {

	private LinkEditDialog self;

	/**
	 * @param ancestor リスナが付属するダイアログ
	 */
	ShowFocusListener(final LinkEditDialog ancestor) {
		super();
		self = ancestor;
	}
	
	/*
	 * ダイアログ表示に応答する機能を定義
	 */
	public final void componentShown(final ComponentEvent e) {
		// ダイアログ全体のフォーカス移譲
		self.dialog.requestFocusInWindow();
		// テキストフィールドにフォーカス
		self.pathField.requestFocus();
	}
	
}
