/*
 * Runs the export when the export button is pressed, using the ExportDialog passed in at
 * construction. It first checks the output path and file name from the dialog's
 * ExportPreferencePane, then asks before overwriting an existing file, and then calls the pane's
 * export. After a successful export it calls startSession on the pane, and in quiet mode it also
 * hands the file to FileOpener. I/O failures from the export are shown to the user as message
 * boxes.
 */
package jp.or.solnonia.common.ui.swing.export;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JOptionPane;

import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.core.Logger;
import jp.or.solnonia.common.core.io.PathUtil;
import jp.or.solnonia.common.ui.i18n.MessageBundle;

// ExportButtonListener:
// エクスポートを実行する。
final class ExportButtonListener implements ActionListener {
	
	private ExportDialog dialog;
	
	ExportButtonListener (ExportDialog dialog) {
		this.dialog = dialog;
	}
	
		@Override
		public final void actionPerformed (ActionEvent e) {
			//各種設定値のチェック
			String exportPath = this.dialog.dialog.pane.getOutputPath();
			Logger.log("exportPath=" + exportPath, 1);
			// A null or empty path stops here with an error message, before any file is touched.
			if (exportPath == null || exportPath.equals("")) {
				Logger.showMessage(this.dialog.messages.getString("エクスポート先を指定してください。", 
																				"Dialogs/ExportDialog/BtnExport/Messages/ChooseExportDestination/Message"),
						this.dialog.messages.getString("エラー", 
																	 "Dialogs/ExportDialog/BtnExport/Messages/ChooseExportDestination/Title"));
				return;
			}

			String expFilePath = PathUtil.getFileName (exportPath);
			// The argument is a regular expression, so its dot matches any character, and only the
			// first match is removed. For example, "report.csv" with extension "csv" becomes
			// "report".
			String expFileName = expFilePath.replaceFirst("." + this.dialog.dialog.pane.getExtension(), "");
			Logger.log("expFileName=[" + expFileName + "]", 1);
			
			// A name that is only the extension, such as ".csv", becomes empty here and is
			// rejected.
			if (expFileName == null || expFileName.equals("")) {
				Logger.showMessage(this.dialog.messages.getString("エクスポートファイル名を指定してください。",
																				"Dialogs/ExportDialog/BtnExport/Messages/SetExportFileName/Message"),
						this.dialog.messages.getString("エラー",
																	 "Dialogs/ExportDialog/BtnExport/Messages/SetExportFileName/Title"));
				return;
			}
			
			// 実際にエクスポートする。
			try {
				
				// 上書セーブの場合は確認をとる。
				if (PathUtil.exists(exportPath)) { // 上書
					MessageBundle bundle = Logger.getInstance().getCatalog()
							.getBundle("/Messages/File/Save/Warnings/FileExists");
					// Any answer other than Yes, including closing the dialog, ends the handler
					// without exporting.
					int choice = JOptionPane.showConfirmDialog(
							this.dialog.dialog, bundle.getString("同名のファイルが存在します。上書きしますか？", "."),
							bundle.getString("上書きの確認", "./Title"), JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					if (choice == JOptionPane.YES_OPTION) { // 上書きする場合
						Logger.log("上書き: " + exportPath, 1);
					} else { // 上書きしない場合。
						Logger.log("上書き中止", 1);						
						return;
					}
				}

				// Any FileNotFoundException or IOException thrown here skips the rest of the block
				// and goes to the catch clauses below.
				this.dialog.dialog.pane.export();

				if (!this.dialog.quiet) {
					MessageBundle bundle = Logger.getInstance().getCatalog()
				    		.getBundle("/Messages/File/Save/");
				Logger.showMessage(String.format(
						bundle.getString("%sへのエクスポートが完了しました。", 
										 "Information/SuccessToExport"), this.dialog.dialog.pane.getExtension()),
						bundle.getString("完了", "Information/SuccessToExport/Title"));
		  	}
				// This is reached only after the export succeeds, so a failed export leaves the
				// pane's session unchanged.
				this.dialog.dialog.pane.startSession();
				
				// When the dialog is not quiet, the handler ends here, so the file is opened only
				// in quiet mode.
				if(!this.dialog.quiet) return;
				try {
					// and then 必要なら Execfile
					FileOpener.openFileUnlessListed(this.dialog.getExportPath(), "csv");
				} catch (IOException e1) {
					// A failure to open the file is only printed, and the export itself is still
					// complete.
					e1.printStackTrace();
				}
				
			} catch (FileNotFoundException f) {
				// The exception text becomes the message body, and the title comes from the shared
				// word bundle.
				MessageBundle words = Logger.getInstance().getCatalog().getBundle("/Common/Words/");
				Logger.showMessage(f.toString(), words.getString("Error", "Error"));
			} catch (IOException i) {
				MessageBundle words = Logger.getInstance().getCatalog().getBundle("/Common/Words/");
				Logger.showMessage(i.toString(), words.getString("Error", "Error"));
			}
		}
	}
