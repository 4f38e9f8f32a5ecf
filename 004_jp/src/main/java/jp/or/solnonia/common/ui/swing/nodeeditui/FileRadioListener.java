/*
 * Refreshes the dialog through updateFields whenever the file-path radio button changes state,
 * which keeps linkType, the path label and the browse button in step with the choice.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ファイル選択ラジオボタンのアクションを処理する
 * インターナルクラス
 */
final class FileRadioListener implements ChangeListener {
	
	private LinkEditDialog self;

	/**
	 * @param ancestor リスナが導入されるダイアログ
	 */
	FileRadioListener(final LinkEditDialog ancestor) {
		super();
		this.self = ancestor;
	}

	public final void stateChanged(final ChangeEvent e) {
		self.updateFields();
	}
	
}
