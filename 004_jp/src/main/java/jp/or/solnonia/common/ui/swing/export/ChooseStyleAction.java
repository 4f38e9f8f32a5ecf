/*
 * Opens the file chooser for the style sheet path when the "参照" button next to the style sheet
 * field is pressed, by calling its pane's chooseFile with "Style".
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 「参照ボタン」が押されたときのActionListener.
 */
final class ChooseStyleAction implements ActionListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	ChooseStyleAction(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
	
	/**
	 * HtmlExportPaneのchooseFile()をコールする。
	 * @param e ActionEvent
	 */
 	public void actionPerformed(final ActionEvent e) {
		// The literal must match the "Style" case labels in chooseFile; that method picks its
		// extensions, title and target field from them.
		pane.chooseFile("Style");
	}
}
