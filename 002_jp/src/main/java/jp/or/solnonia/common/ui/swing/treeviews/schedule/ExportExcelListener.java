/*
 * Opens a modal export dialog over the current panel's TaskTimeline, with a localized title and
 * tied to the frame's tree view. The proposed file name is built from the tree view's file path.
 * Both the frame's panel and its tree view must be set before the button is used.
 */
package jp.or.solnonia.common.ui.swing.treeviews.schedule;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jp.or.solnonia.common.file.FileUtils;
import jp.or.solnonia.common.ui.swing.exporter.ExportDialog;
import jp.or.solnonia.common.ui.swing.prefs.ExportTabs;
import jp.or.solnonia.common.ui.swing.exporter.TimelineSource;

/**
 * Excel形式でエクスポートボタン
 */
final class ExportExcelListener implements ActionListener {
	
	private ScheduleFrame frame;
	ExportExcelListener(ScheduleFrame frame){
		this.frame = frame;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		
		final ExportDialog dialog = new ExportDialog(new ExportTabs( new TimelineSource(this.frame.getPanel().getModel()) ));
		dialog.setTitle( ScheduleFrame.menuAction.localize("Excel(.xlsx)へのタスク情報エクスポート","Buttons/BtnExportToExcel/ExportDialog/Title") );
		dialog.setTreeView(this.frame.getTreeView());		
		
		//ファイル名を設定
		String path = FileUtils.removeExtension(this.frame.getTreeView().filePath);
		dialog.setFileName(path + ".xlsx");
		
		dialog.setBounds(100, 100, 500, 300);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

}
