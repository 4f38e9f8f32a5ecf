/*
 * Opens a modal Excel export dialog for the schedule shown in a ScheduleViewFrame. The dialog gets
 * the schedule panel's timeline model, the frame's tree view as its selection, and a default .xlsx
 * path taken from the tree view's bound file. setVisible blocks until the dialog closes.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.core.util.PathUtil;
import jp.or.solnonia.common.ui.swing.export.ExcelExportPane;
import jp.or.solnonia.common.ui.swing.export.ExportDialog;
import jp.or.solnonia.common.ui.swing.export.ExportPreferencePane;
import jp.or.solnonia.common.ui.swing.treeviews.TreeViewPanel;

final class ExportExcelAction implements ActionListener {
    private ScheduleViewFrame frame;

    /**
     * @param frame スケジュール表示フレーム
     */
    ExportExcelAction(final ScheduleViewFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        ExportDialog dialog = new ExportDialog(
                new ExportPreferencePane(new ExcelExportPane(
                        this.frame.getSchedulePanel().getModel())));
        dialog.setTitle(ScheduleViewFrame.messageBundle.getText(
                "Excel(.xlsx)へのタスク情報エクスポート",
                "Buttons/BtnExportToExcel/ExportDialog/Title"));
        dialog.setSelection(this.frame.getTreeView());
        TreeViewPanel view;
        view = this.frame.getTreeView();
        // The path is view.bindedFilePath passed through PathUtil.removeExtension with ".xlsx"
        // appended, so the frame's tree view must already be set.
        dialog.setExportPath(PathUtil.removeExtension(view.bindedFilePath) + ".xlsx");
        dialog.setBounds(100, 100, 500, 300);
        dialog.setModal(true);
        dialog.setVisible(true);
    }
}
