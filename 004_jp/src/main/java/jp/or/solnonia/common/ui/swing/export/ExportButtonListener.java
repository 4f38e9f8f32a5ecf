/*
 * Runs the export when the dialog's export button is pressed. It reads the target path from the
 * options pane, rejects an empty path or a file name that is empty once the pane's extension is
 * removed, and asks before overwriting an existing file. It then saves the pane's settings, shows
 * a completion message unless the file is to be opened, and starts the export. Last, it opens the
 * file when the dialog's open-after-export flag is set. I/O failures during save or export are
 * shown as error messages.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.ui.i18n.TWMUIMessageShell;

/**
 * ExportDialogの「エクスポート実行」ボタンリスナー。
 * 
 *
 */
final class ExportButtonListener implements ActionListener {
	/** 操作対象のダイアログ */
	private ExportDialog dialog;
	/**
	 * コンストラクタ
	 * @param dialog 操作対象のダイアログ
	 */
	ExportButtonListener(ExportDialog dialog) {
		this.dialog = dialog;
	}
	/**
	 * ダイアログと入力情報を元に条件をチェックして、
	 * エクスポートを実行…しようとする。
	 */
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// dialog.dialog is the same ExportDialog through its self reference, so this reads the
		// path from its options pane.
		String exportPath = dialog.dialog.pane.getExportPath();
		AppEnvironment.logDebug("exportPath=" + exportPath, 1);
		if (exportPath != null && !exportPath.equals("")) {
			String expFileName = FileHelper.getFileName(exportPath);
			// Removes the extension from the bare file name to test whether any name is left, e.g.
			// report.html with extension html leaves report, while a name that is only .html
			// leaves an empty string and is rejected below.
			expFileName = expFileName.replaceFirst("." + dialog.dialog.pane.getExtension(), "");
			AppEnvironment.logDebug("expFileName=[" + expFileName + "]", 1);
			if (expFileName == null || expFileName.equals("")) {
				//未指定
		    	AppEnvironment.showError(dialog.messages.localize("エクスポートファイル名を指定してください。",
		    			"Dialogs/ExportDialog/BtnExport/Messages/SetExportFileName/Message"),
		    			dialog.messages.localize("エラー", "Dialogs/ExportDialog/BtnExport/Messages/SetExportFileName/Title"));
		    	return;
			}
			//すでに存在する場合
			if (FileHelper.fileExists(exportPath)) {
				TWMUIMessageShell messages = 
						AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File/Save/Warnings/FileExists");
				// The confirmation uses the export dialog as its parent component.
				int overWrite = JOptionPane.showConfirmDialog(dialog.dialog, 
						messages.localize("同名のファイルが存在します。上書きしますか？", "."),
						messages.localize("上書きの確認", "./Title"), JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				// Only YES continues to the save; NO or closing the confirm window stops here.
				if (overWrite == JOptionPane.YES_OPTION) {
					AppEnvironment.logDebug("上書き: " + exportPath, 1);
				}else {
					AppEnvironment.logDebug("上書き中止", 1);
					return;
				}
			}
			try {
				// save() runs before startExport(), so the settings are written first; if either
				// throws, every later step is skipped and one of the catch blocks below reports
				// it.
				dialog.dialog.pane.save();
				if (!dialog.openAfterExport) {
					TWMUIMessageShell messages = 
							AppEnvironment.getSettings().getAlphaStore().findShell("/Messages/File/Save/");
					// The completion message is built by putting the extension into a localized
					// format string, and it is shown before startExport() is called.
					AppEnvironment.showError(
							String.format(
								messages.localize("%sへのエクスポートが完了しました。",
									"Information/SuccessToExport"),
								dialog.dialog.pane.getExtension()),
							messages.localize("完了", "Information/SuccessToExport/Title"));
				}
				dialog.dialog.pane.startExport();
				// Without the open flag the handler ends here.
				if (!dialog.openAfterExport) {
					return;
				}
				try {
					// The exported file is opened by the handler listed for the pane's extension.
					String type = dialog.dialog.pane.getExtension();
					FileOpener.openFileIfTypeListed(dialog.getExportPath(), type);
				} catch (IOException e2) {
					// A failure to open the file is only printed to the error stream; save and
					// startExport have already returned by then.
					e2.printStackTrace();
				}
			} catch (FileNotFoundException err) {
				// Both catch branches show the exception text under a localized "Error" title.
				TWMUIMessageShell defaultMessages = 
						AppEnvironment.getSettings().getAlphaStore().findShell("/Common/Words/");
				AppEnvironment.showError(err.toString(), defaultMessages.localize("Error", "Error"));
			} catch (IOException err) {
				TWMUIMessageShell defaultMessages = 
						AppEnvironment.getSettings().getAlphaStore().findShell("/Common/Words/");
				AppEnvironment.showError(err.toString(), defaultMessages.localize("Error", "Error"));
			}
		}else {
	    	// Reached when the export path is null or empty.
	    	AppEnvironment.showError(dialog.messages.localize("エクスポート先を指定してください。",
	    			"Dialogs/ExportDialog/BtnExport/Messages/ChooseExportDestination/Message"),
	    			dialog.messages.localize("エラー", "Dialogs/ExportDialog/BtnExport/Messages/ChooseExportDestination/Title"));
		}

	}
}
