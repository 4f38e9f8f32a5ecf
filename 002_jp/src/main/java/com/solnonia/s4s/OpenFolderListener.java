/*
 * Opens, in the system's file handler, the folder that holds the active frame's file. With no
 * active frame nothing happens; with a frame but no file path, a missing parent folder, or an
 * IOException from opening, an error dialog is shown instead.
 */
package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.system.AppEnvironment;
import jp.or.solnonia.common.system.FileOpener;
import jp.or.solnonia.common.system.file.FileHelper;

final class OpenFolderListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent ev) {
        if (this.app.activeFrame != null) {
    		String filename = this.app.activeFrame.filePath;
    		if (filename != null) {
    			String parent = FileHelper.getParentPath(filename);
    			if (FileHelper.fileExists(parent)) {
					try {
						FileOpener.openFile(parent);
						// Returning here is the only path that skips the error dialog below.
						return;
					} catch (IOException e) {
						// After the trace is printed, control falls through to the error dialog.
						e.printStackTrace();
					}
    			}
        	}
    		AppEnvironment.showError("フォルダを開けませんでした。", "エラー");
        }
    }
    
    private S4SApp app;
    
    OpenFolderListener(S4SApp app) {
        this.app = app;
    }
}
