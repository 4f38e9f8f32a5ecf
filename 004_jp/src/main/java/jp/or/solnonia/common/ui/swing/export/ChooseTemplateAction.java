/*
 * Opens the file chooser for the template path when the template row's "参照" button is pressed, by
 * calling the pane's chooseFile with "Template".
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 「参照ボタン」が押されたときのActionListener.
 */
final class ChooseTemplateAction implements ActionListener {
	/** コンテナへの参照. */
	private HtmlExportPane	pane;
	
	/**
	 * コンストラクタ.
	 * @param owner コンテナコンポーネント
	 */
	ChooseTemplateAction(final HtmlExportPane owner) {
		super();
		this.pane = owner;
	}
		
 	public void actionPerformed(final ActionEvent e) {
		// The literal must match the "Template" case labels in HtmlExportPane.chooseFile.
		this.pane.chooseFile("Template");
	}
}
