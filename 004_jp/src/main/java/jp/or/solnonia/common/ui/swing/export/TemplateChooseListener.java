/*
 * Each action event calls chooseTemplate on the WordExportPane given at construction, and the
 * event object goes unused.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 雛形ファイルの参照ボタンのリスナ */
final class TemplateChooseListener implements ActionListener {
	private WordExportPane owner;

	TemplateChooseListener(WordExportPane owner) {
		// Stored without a check, so the owner must be non-null before the first action.
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		this.owner.chooseTemplate();
	}
}
