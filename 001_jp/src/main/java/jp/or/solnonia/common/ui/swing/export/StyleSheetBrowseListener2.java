/*
 * Opens the pane's file chooser in stylesheet mode when the stylesheet browse button is pressed;
 * chooseFile("Style") writes any approved path into the stylesheet field.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * スタイルシート参照ボタンのリスナー
 */
final class StyleSheetBrowseListener2 implements ActionListener {
	
	private HtmlExportPane pane;

	/**
	 * コンストラクタ
	 * 
	 * @param parent 親ペイン
	 */
	StyleSheetBrowseListener2(HtmlExportPane parent) {
		this.pane = parent;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// 選択ダイアログを開いてスタイルシートの場所を取得します
		this.pane.chooseFile("Style");
	}

}
