/*
 * Opens a modal dialog that exports the schedule pane's task model to an Excel workbook when the
 * action fires. The dialog is built as an ExportDialog around an ExportOptionsPane around an
 * ExcelExportPane, which is created from the schedule pane's model. The dialog is then pointed at
 * the frame's tree view and given a default output path.
 */
package jp.or.solnonia.common.ui.swing.treeviews.taskviews;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.swing.export.ExcelExportPane;
import jp.or.solnonia.common.ui.swing.export.ExportDialog;
import jp.or.solnonia.common.ui.swing.export.ExportOptionsPane;

final class ExcelExportListener implements ActionListener {
	private TWMScheduleViewFrame frame;

	ExcelExportListener(TWMScheduleViewFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// エクスポート設定ダイアログを表示
		ExportDialog dialog = new ExportDialog(new ExportOptionsPane(
				new ExcelExportPane(this.frame.getSchedulePane().getModel())));
		dialog.setTitle(TWMScheduleViewFrame.scMsg
				.localize("Excel(.xlsx)へのタスク情報エクスポート", "Buttons/BtnExportToExcel/ExportDialog/Title"));
		dialog.setTreeView(this.frame.getTvComponent());
		// The default path is the tree view's bound file path after FileHelper.removeExtension,
		// with .xlsx appended.
		dialog.setExportPath(
				FileHelper.removeExtension(this.frame.getTvComponent().bindedFilePath) + ".xlsx");
		dialog.setBounds(100, 100, 500, 300);
		// Modality is set before setVisible so that the dialog is shown as modal.
		dialog.setModal(true);
		dialog.setVisible(true);
	}
}
