/*
 * Runs when the browse button is pressed. It opens a file chooser seeded from the dialog's path
 * field and writes the chosen file back into that field. Relative paths are resolved against the
 * folder of the tree view's bound file, and results are made relative to that same folder.
 * treeView must be set first, since it is read without a null check.
 */
package jp.or.solnonia.common.ui.swing.nodeeditui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.file.FileHelper;
import jp.or.solnonia.common.ui.swing.treeviews.TWMTreeViewComponent;

/**
 * パス選択を補助するロジック 
 */
final class ChoosePathListener implements ActionListener {
	
	private LinkEditDialog self;

	/**
	 * @param ancestor リスナが付属するダイアログ
	 */
	ChoosePathListener(final LinkEditDialog ancestor) {
		super();
		this.self = ancestor;
	}


	public final void actionPerformed(final ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		TWMTreeViewComponent treeview = self.treeView;
		String fpath = treeview.bindedFilePath;
		String dirPath = FileHelper.getParentPath(fpath);
		// A bound path with no parent falls back to FileHelper.getParentDirectory() as the base
		// folder.
		if (dirPath == null || dirPath.equals("")) {
			dirPath = FileHelper.getParentDirectory();
		}
		String pathStr = null;
        if (self.pathField.getText() != null) {
			String text = self.pathField.getText();
    		String warningMsg =
                LinkEditDialog.messages.localize(
                    "パスが存在しません(%s)",
                    "BtnChoosePath/PathDoesNotExistDialog/Message"
                );
    		String title =
            LinkEditDialog.messages.localize(
                "警告",
                "BtnChoosePath/PathDoesNotExistDialog/Title"
            );
			pathStr = FileHelper.resolvePath(dirPath, text);
    		// A path that fails to resolve or does not exist only raises a warning; the chooser
    		// still opens, just without a preselected file.
    		if (pathStr == null) {
    			AppEnvironment.showError(
    			    String.format(warningMsg, text), 
    			    title
    			);
    		} else if (FileHelper.fileExists(pathStr)) {
				chooser.setSelectedFile(new File(pathStr));
			} else {
			    AppEnvironment.showError(
			        String.format(warningMsg, pathStr),
			        title
			    );
			}
		}		
        int result = chooser.showOpenDialog(self.dialog);
		// A cancelled chooser leaves the field untouched.
		if (result == JFileChooser.APPROVE_OPTION) {
		    pathStr = chooser.getSelectedFile().getAbsolutePath();
			pathStr = FileHelper.getRelativePath(dirPath, pathStr);
		    self.pathField.setText(pathStr);
		}
	}
	
}
