/*
 * Handles OK by saving the link and then hiding the dialog.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OKボタンが押された際にリンク情報を保存してダイアログを閉じる定めを
 * インターナルクラスとして定義しています 
 */
final class LinkEditOkListener implements ActionListener {

	private LinkEditDialog self;
	
	/**
	 * @param ancestor リスナが導入されるダイアログ
	 */
	LinkEditOkListener(final LinkEditDialog ancestor) {
		super();
		self = ancestor;
	}
	
	public final void actionPerformed(final ActionEvent e) {
		// saveLink runs first and writes nothing unless the path field was edited since
		// loadTreeElement, so OK with no edits just closes.
		self.saveLink();
		self.dialog.setVisible(false);
	}
	
}
