/*
 * Key events go to the focused component, and the path field usually holds focus. This listener
 * sends its key presses to the same SwingDialogUtil.handleEscape call that the dialog's own key
 * listener uses.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * パスフィールド内でのキー入力を
 * ダイアログ共通のキー処理に渡すインターナルクラス 
 */
final class PathKeyListener extends KeyAdapter {

	private LinkEditDialog self;

	/**
	 * このリスナが導入されるダイアログを constructor argで決定しています
	 * 
	 * @param ancestor オーナーたるダイアログ
	 */
	PathKeyListener(final LinkEditDialog ancestor) {
		super();
		self = ancestor;
	}
	
	/**
	 * イベント発生に応答する機能を定義しています 
	 */
	public final void keyPressed(final KeyEvent k) {
		SwingDialogUtil.handleEscape(self.dialog, k);
	}
	
}
