/*
 * Passes every key press on the dialog itself to SwingDialogUtil.handleEscape, the same call
 * PathKeyListener makes for the path field, so both key sources share one handler.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import jp.or.solnonia.common.ui.swing.util.SwingDialogUtil;

/**
 * ダイアログ共通の動作制約を
 * キー入力を利用して定義しているインターナルクラス 
 */
final class LinkEditKeyListener extends KeyAdapter {

	private LinkEditDialog self;

	/**
	 * @param ancestor オーナーとなるダイアログ
	 */
	LinkEditKeyListener(final LinkEditDialog ancestor) {
		super();
		self = ancestor;
	}
	
	public final void keyPressed(final KeyEvent k) {
		SwingDialogUtil.handleEscape(self.dialog, k);
	}
	
}
