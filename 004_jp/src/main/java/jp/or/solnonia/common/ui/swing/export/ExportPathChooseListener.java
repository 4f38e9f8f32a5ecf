/*
 * Each action event calls chooseExportFile on the ExportOptionsPane given to the constructor and
 * ignores the event's details.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 保存先の参照ボタンのリスナ */
final class ExportPathChooseListener implements ActionListener {
	private ExportOptionsPane pane;

	ExportPathChooseListener(ExportOptionsPane mpane) {
		super();
		this.pane = mpane;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		// The pane must be non-null, or every action ends in an exception.
		this.pane.chooseExportFile();
	}
}
