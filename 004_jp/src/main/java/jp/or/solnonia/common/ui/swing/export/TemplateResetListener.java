/*
 * Reset button action that restores the Word pane's template path to the built-in default.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TemplateResetListener implements ActionListener {

	private WordExportPane pane;
	/**
	 * @param wordExportPane
	 */
	TemplateResetListener(final WordExportPane wordExportPane) {
		this.pane = wordExportPane;
	}

	@Override
	public final void actionPerformed(final ActionEvent arg0) {
		this.pane.resetTemplatePath();
	}
}
