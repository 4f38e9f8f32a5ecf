package com.solnonia.s4s;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import jp.or.solnonia.common.core.AppEnvironment;
import jp.or.solnonia.common.core.FileOpener;
import jp.or.solnonia.common.file.FileUtils;

/**
 * Opens the folder holding the current frame's file; nothing happens when no frame is current.
 */
final class OpenFolderListener implements ActionListener {
    
    @Override
    public final void actionPerformed(ActionEvent ev) {
        if (this.app.currentFrame != null) {
    		String filename = this.app.currentFrame.filePath;
    		if (filename != null) {
    			String parent = FileUtils.getParentPath(filename);
    			if (FileUtils.exists2(parent)) {
					try {
						FileOpener.openFile(parent);
						return;
					} catch (IOException e) {
						e.printStackTrace();
					}
    			}
        	}
    		// Reached when the frame has no path, the folder does not exist or opening it threw.
    		AppEnvironment.showErrorDialog("フォルダを開けませんでした。", "エラー");
        }
    }
    
    private S4SApp app;
    
    OpenFolderListener(S4SApp app) {
        this.app = app;
    }
}
