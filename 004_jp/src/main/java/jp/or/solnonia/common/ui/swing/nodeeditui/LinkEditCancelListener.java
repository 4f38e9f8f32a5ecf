/*
 * Hides the link dialog on Cancel without calling saveLink, so no attribute is written; the text
 * left in the field is replaced on the next loadTreeElement.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * キャンセルボタンの動作を
 * ダイアログを閉じる処理として定義しているリスナ 
 */
final class LinkEditCancelListener implements ActionListener {

	private LinkEditDialog self;

	/**
	 * @param ancestor リスナが付属されているダイアログ
	 */
	LinkEditCancelListener(final LinkEditDialog ancestor) {
		super();
		this.self = ancestor;
	}
	
	public final void actionPerformed(final ActionEvent e) {
		self.dialog.setVisible(false);
	}
	
}
